/*
 * Stand-in for the Google Drive API client (com.google.api.services.drive). Google's Drive servers
 * can't be had here, so this is a small working replacement that keeps the files in a local folder.
 */
package com.google.api.services.drive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

/**
 * The folder is the system property "drive.folder" (by default "drive" in java.io.tmpdir). A file's
 * bytes are kept in folder/ID and its name and MIME type in folder/ID.properties. The transport,
 * JSON factory and credential that the app hands in are not needed for that and go unused.
 */
public class Drive {
    private final java.io.File folder = new java.io.File(System.getProperty("drive.folder",
            new java.io.File(System.getProperty("java.io.tmpdir"), "drive").getPath()));

    public Files files() {
        return new Files();
    }

    public static class Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive();
        }
    }

    public class Files {
        public Create create(File metadata, AbstractInputStreamContent content) {
            return new Create(metadata, content);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Update update(String fileId, File metadata, AbstractInputStreamContent content) {
            return new Update(fileId, metadata, content);
        }

        public List list() {
            return new List();
        }

        public class Create {
            private final File metadata;
            private final AbstractInputStreamContent content;

            Create(File metadata, AbstractInputStreamContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            public File execute() throws IOException {
                String id = UUID.randomUUID().toString().replace("-", "");
                write(id, metadata.getName(), metadata.getMimeType(), content);
                return read(id);
            }
        }

        public class Get {
            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public File execute() throws IOException {
                return read(fileId);
            }

            public InputStream executeMediaAsInputStream() throws IOException {
                read(fileId);
                return new FileInputStream(new java.io.File(folder, fileId));
            }
        }

        public class Update {
            private final String fileId;
            private final File metadata;
            private final AbstractInputStreamContent content;

            Update(String fileId, File metadata, AbstractInputStreamContent content) {
                this.fileId = fileId;
                this.metadata = metadata;
                this.content = content;
            }

            /** Fields left null in the metadata, and a null content, keep what the file had. */
            public File execute() throws IOException {
                File old = read(fileId);
                write(fileId, metadata.getName() != null ? metadata.getName() : old.getName(),
                        metadata.getMimeType() != null ? metadata.getMimeType() : old.getMimeType(), content);
                return read(fileId);
            }
        }

        public class List {
            /**
             * The spaces argument is ignored, so every stored file is listed whatever spaces are
             * asked for. The Drive API only lists files in the named spaces.
             */
            public List setSpaces(String spaces) {
                return this;
            }

            /**
             * Files come back in one list sorted by id, which is the file name in the folder. The
             * Drive API returns them page by page.
             */
            public FileList execute() throws IOException {
                java.util.List<File> files = new ArrayList<>();
                String[] names = folder.list();
                if (names != null) {
                    java.util.Arrays.sort(names);
                    for (String name : names) {
                        if (name.endsWith(".properties")) files.add(read(name.substring(0, name.length() - 11)));
                    }
                }
                return new FileList().setFiles(files);
            }
        }
    }

    private File read(String id) throws IOException {
        java.io.File meta = new java.io.File(folder, id + ".properties");
        if (!meta.isFile()) throw new FileNotFoundException("File not found: " + id);
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(meta)) {
            properties.load(in);
        }
        return new File().setId(id).setName(properties.getProperty("name"))
                .setMimeType(properties.getProperty("mimeType"));
    }

    private void write(String id, String name, String mimeType, AbstractInputStreamContent content)
            throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("No Drive folder: " + folder);
        if (content != null) {
            try (OutputStream out = new FileOutputStream(new java.io.File(folder, id))) {
                content.writeTo(out);
            }
        }
        Properties properties = new Properties();
        if (name != null) properties.setProperty("name", name);
        if (mimeType != null) properties.setProperty("mimeType", mimeType);
        try (OutputStream out = new FileOutputStream(new java.io.File(folder, id + ".properties"))) {
            properties.store(out, null);
        }
    }
}
