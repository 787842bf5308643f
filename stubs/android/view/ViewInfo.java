// Stand-in for the phone vendor's addition to android.view: a title and a content text describing a view.
package android.view;

public class ViewInfo {
    public String title;
    public String content;
}
