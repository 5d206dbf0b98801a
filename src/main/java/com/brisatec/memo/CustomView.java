package com.brisatec.memo;

/**
 * One memo as the list shows it: title, preview line, date, row _id and the whole contents.
 */
public class CustomView {
    private String title;
    private String contentPreview;
    private String date;
    private int id;
    private String contents;

    public CustomView(String title, String contentPreview, String date, int id, String contents) {
        this.title = title;
        this.contentPreview = contentPreview;
        this.date = date;
        this.id = id;
        this.contents = contents;
    }

    public String getTitle() {
        return title;
    }

    public String getContentPreview() {
        return contentPreview;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getContents() {
        return contents;
    }
}
