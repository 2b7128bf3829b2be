/*
 * Holds one saved entry: a title, subtitle and date shown as text, plus a payload of any
 * serializable type. Setters return the row itself so calls can be chained. The whole row, payload
 * included, goes through Java serialization, which is why T is bound to Serializable.
 */
package tb.android.z.gpfw.save;

import java.io.Serializable;

public class Row<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1242638344240529201L;
    String title, subtitle, date;
    T backData;
    public Row<T> setTitle(String title) {
        this.title = title;
        return this;
    }
    public Row<T> setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }
    public Row<T> setDate(String date) {
        this.date = date;
        return this;
    }
    public Row<T> setData(T data) {
        this.backData = data;
        return this;
    }
    public String getTitle() {
        return this.title;
    }
    public String getSubtitle() {
        return this.subtitle;
    }
    public String getDate() {
        return this.date;
    }
    public T getData() {
        return this.backData;
    }

    /**
     * Null fields print as "null" through StringBuilder.append.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("title: ").append(title).append(", subtitle: ").append(subtitle);
        sb.append(", date: ").append(date).append(", backData: ").append(backData);
        return sb.toString();
    }
}
