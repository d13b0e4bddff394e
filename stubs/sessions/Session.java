// Stand-in for outside code that no registry serves: replaces the download-session class of the
// download library this app was built with. It is a small working file downloader.
package sessions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.web.TransferProgressListener;

public class Session {
    public final String url;
    /** Folder to save into (the whole file path when hasCloseButton is false). */
    public String title;
    /** True: title is a folder and the file keeps the URL's last path segment as its name. */
    public boolean hasCloseButton;
    public int priority;
    public Object mayTerminate;
    public final Content content = new Content();
    public TransferProgressListener listener;
    public boolean shown;
    public volatile boolean cancelled;
    public volatile HttpURLConnection connection;

    public static class Content {
        public final Options options = new Options();
    }

    public static class Options {
        public int pendingMoveX;
    }

    public Session(String url) {
        this.url = url;
    }

    public void show() {
        shown = true;
        ProcessInfo.current.running.add(this);
        Thread thread = new Thread(this::download);
        thread.setDaemon(true);
        thread.start();
    }

    public File targetFile() {
        if (!hasCloseButton) {
            return new File(title);
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || path.endsWith("://" + name)) name = "download";
        return new File(title, name);
    }

    void download() {
        File file = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (cancelled) {
                conn.disconnect();
                return;
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                conn.disconnect();
                fail("HTTP " + code);
                return;
            }
            file = targetFile();
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) break;
                    out.write(buf, 0, n);
                }
            }
            conn.disconnect();
            if (cancelled) {
                file.delete();
                return;
            }
            if (listener != null) listener.onComplete(file);
        } catch (Exception e) {
            if (file != null) file.delete();
            fail(String.valueOf(e.getMessage() != null ? e.getMessage() : e));
        } finally {
            ProcessInfo.current.running.remove(this);
        }
    }

    void fail(String message) {
        if (!cancelled && listener != null) listener.onFailure(message);
    }
}
