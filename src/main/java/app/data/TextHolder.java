/*
 * Holds one public, mutable string that can be read directly or through getText.
 */
package app.data;

public class TextHolder {
    public String text;

    public TextHolder(String text, boolean isAlbumId) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
