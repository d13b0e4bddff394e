package app.ui;

public class BrowserCallback {
    public Object browser;
}
