/*
 * Binds a list of memos into swipeable rows, each showing title, content preview and date. Tapping
 * a row reads that memo's full contents from the SQLite table brisatec_memo_db and opens Contents
 * with it. Swiping right exposes a delete action that removes the memo from the adapter's list,
 * from the table, and from MainActivity.searchData. The helper, db and cursor fields are shared by
 * both click handlers and reassigned on every click.
 */
package com.brisatec.memo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class SwipeRecyclerViewAdapter
        extends RecyclerSwipeAdapter<SwipeRecyclerViewAdapter.SimpleViewHolder>{

    /**
     * Held by reference from the caller, so deletes here shorten the caller's list too.
     */
    private ArrayList<CustomView> customViewList;
    private Context mContext;

    /**
     * A new helper is created on each click and closed when that click's work is done.
     */
    MySQLiteOpenHelper helper;
    SQLiteDatabase db;
    Cursor cursor;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        TextView txvTitle, txvDateTime, txvContents, tvxDelete;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            txvTitle = itemView.findViewById(R.id.txv_title);
            txvContents = itemView.findViewById(R.id.tvx_contents);
            tvxDelete = itemView.findViewById(R.id.tvx_Delete);
            txvDateTime = itemView.findViewById(R.id.txv_datetime);
        }
    }

    public SwipeRecyclerViewAdapter(Context mContext, ArrayList<CustomView> customViewList) {
        this.mContext = mContext;
        this.customViewList = customViewList;
    }

    @Override    //create viewHolder
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View swipeRowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_row_item, parent, false);
        return new SimpleViewHolder(swipeRowItem);
    }

    @Override    //update viewholder (= SwipeRecyclerView binding)
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        // Both listeners below capture customView, so they keep acting on this memo even after
        // deletes move it to another position.
        final CustomView customView = customViewList.get(position);
        viewHolder.txvTitle.setText(customView.getTitle());
        viewHolder.txvContents.setText(customView.getContentPreview());
        viewHolder.txvDateTime.setText(customView.getDate());

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Dragging from the right edge pulls out bottom_wrapper, which holds the delete text.
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper));
        viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });

        //아이템 클릭 시 메모 내용 화면으로 이동
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The contents are found by reading every row and comparing _id in Java rather
                // than filtering in SQL.
                int id = customView.getId();
                /**
                 * DB에 있는 contents를 가져오기 위한 code
                 */
                helper = new MySQLiteOpenHelper(mContext, "brisatec_memo_db.db", null, 1);
                try {
                    db = helper.getWritableDatabase();
                } catch(SQLiteException se) {
                    se.printStackTrace();
                }
                //Cursor
                cursor = db.rawQuery("SELECT _id, contents FROM brisatec_memo_db", null);
                String str="";
                // Stops at the first matching _id; if none matches, str stays empty and Contents
                // receives an empty string.
                while(cursor.moveToNext()) { //현재 커서가 다음 줄로 이동
                    if(cursor.getInt(0)==id){
                        str = cursor.getString(1);
                        break;
                    }
                }
                cursor.close();
                helper.close();
                Intent intent = new Intent(mContext, Contents.class);
                intent.putExtra("_id", id);
                intent.putExtra("contents", str);
                intent.putExtra("addMemoFlag", Define.VIEW_MEMO);
                mContext.startActivity(intent);
            }
        });

        // DB의 데이터 삭제

        viewHolder.tvxDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The memo's place now, not the one captured at bind time: rows are rebound only
                // at the next layout, and a second tap on a row being removed finds it gone.
                int current = customViewList.indexOf(customView);
                if (current < 0) return;
                // Drops this row from the item manager's record of open rows before the list
                // shrinks.
                mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                customViewList.remove(current);
                notifyItemRemoved(current);
                // Rebinds the rows from current to the end so their positions match the shortened
                // list; removing the item at 2 of 5 leaves 4 items, and rows 2 onward are
                // refreshed.
                notifyItemRangeChanged(current, customViewList.size());
                mItemManger.closeAllItems();
                // Read from customView, not the list, because the list entry at current was
                // already removed.
                int id = customView.getId();
                /**
                 * DB delete 1. DB 연결
                 */
                helper = new MySQLiteOpenHelper(mContext, "brisatec_memo_db.db", null, 1);
                try {
                    db = helper.getWritableDatabase();
                } catch(SQLiteException se) {
                    se.printStackTrace();
                }
                //Cursor
                cursor = db.rawQuery("SELECT _id, contents FROM brisatec_memo_db", null);
                cursor.close();
                /**
                 * DB delete 2. DB에서 데이터 삭제
                 */
                String sql = "DELETE FROM brisatec_memo_db WHERE _id = "+id+";";
                // id is an int, so the concatenated statement holds only digits in its WHERE
                // clause.
                db.execSQL(sql);
                helper.close();
                /**
                 * DB delete 3. Array 데이터 삭제
                 */
                for(int i=MainActivity.searchData.size()-1; i >= 0; i--){
                    if(MainActivity.searchData.get(i).getId()==customView.getId()){
                        MainActivity.searchData.remove(i);
                    }
                }
            }
        });
        // Lets the swipe library's item manager tie this row to its position, so the row's open or
        // closed state can be kept when it is rebound.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return customViewList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe library which child id in each row is the SwipeLayout, the same one
        // SimpleViewHolder looks up.
        return R.id.swipe;
    }
}
