/*
 * Builds a content-provider selection string, its positional ? arguments and a sort order, then
 * runs them against the URI a subclass returns from getUri. Callers chain condition methods.
 * buildUri adds the optional flag, key, value and limit parameters through the BaseContentProvider
 * helpers. delete, or a subclass's query, then passes getSelection, getArgsArray and getSortOrder
 * to the ContentResolver. Each ? appended to selection must match one entry added to selectionArgs
 * in the same order, so the two are only changed together.
 */
package app.data.base;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.mitara.music.data.base.BaseContentProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * T is the concrete subclass, so or(), orderBy and setKeyParam return it for chaining through an
 * unchecked cast.
 */
public abstract class QueryBuilder<T extends QueryBuilder<?>> {

    public final StringBuilder selection = new StringBuilder();
    public final List<String> selectionArgs = new ArrayList<String>(5);

    public final StringBuilder sortOrder = new StringBuilder();

    public abstract Uri getUri();

    /**
     * Appends one predicate with no joining operator, so two calls in a row need appendSelection("
     * AND ") or or() between them. A null array gives IS NULL. One element gives =?, or IS NULL if
     * that element is null. More elements give an IN list. An empty array throws at values[0].
     * Example: ("_id", {3, 5, 7}) appends _id IN (?,?,?) with args "3", "5", "7".
     */
    public void addCondition(String column, Object[] values) {
        selection.append(column);
        if (values == null) {
            selection.append(" IS NULL");
        } else if (values.length > 1) {
            selection.append(" IN (");
            for (int i = 0; i < values.length; i++) {
                selection.append("?");
                if (i < values.length - 1) {
                    selection.append(",");
                }
                selectionArgs.add(toSqlValue(values[i]));

            }
            selection.append(")");
        } else {
            if (values[0] == null) {
                selection.append(" IS NULL");
            } else {
                selection.append("=?");
                selectionArgs.add(toSqlValue(values[0]));
            }
        }
    }

    public void appendSelection(String text) {
        selection.append(text);
    }

    public String getSelectionClause() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        // Returns null rather than an empty array when no ? was added, and getArgsArray behaves
        // the same way.
        if (!selectionArgs.isEmpty()) {
            return selectionArgs.toArray(new String[selectionArgs.size()]);
        } else {
            return null;
        }
    }

    public T or() {
        appendSelection(" OR ");
        return (T) this;
    }

    public String getSortOrder() {
        // Returns null, not an empty string, when orderBy was never called, which leaves the
        // ordering to the provider.
        return sortOrder.length() > 0 ? sortOrder.toString() : null;
    }

    public String getSelection() {
        return selection.toString();
    }

    public void whereGreaterThan(String field, Object value) {
        selection.append(field);
        selection.append(">?");
        selectionArgs.add(toSqlValue(value));
    }

    /**
     * Turns a value into the string bound to a ?. A Date becomes its epoch milliseconds, a Boolean
     * becomes "1" or "0", and an enum becomes its ordinal, so the second constant gives "1".
     * Anything else goes through String.valueOf.
     */
    public final String toSqlValue(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Enum) {
            return String.valueOf(((Enum) value).ordinal());
        } else {
            return String.valueOf(value);
        }
    }

    public Object[] toObjectArray(long... arr) {
        Object[] result = new Object[arr.length];
        for (int i = 0; i < arr.length; i++) {
            // Autoboxes each long to a Long so addCondition can take the array.
            result[i] = arr[i];
        }
        return result;
    }

    public Object[] toObjectArray(Long... arr) {
        Object[] result = new Object[arr.length];
        for (int i = 0; i < arr.length; i++) {
            result[i] = arr[i];
        }
        return result;
    }

    public String[] getArgsArray() {
        int n = selectionArgs.size();
        if (n == 0) return null;
        return selectionArgs.toArray(new String[n]);
    }

    /**
     * Columns are joined with commas in call order: orderBy("title", false) followed by
     * orderBy("year", true) yields title,year DESC.
     */
    public T orderBy(String col, boolean desc) {
        if (sortOrder.length() > 0) {
            sortOrder.append(",");
        }
        sortOrder.append(col);
        if (desc) {
            sortOrder.append(" DESC");
        }
        return (T) this;
    }

    /**
     * Optional URI extras, each left out of the URI while it is null; see buildUri.
     */
    public String keyParam;
    public String valueParam;
    public Integer limit;
    public Boolean flag;

    public int delete(Context ctx) {
        ContentResolver resolver = ctx.getContentResolver();
        return resolver.delete(buildUri(), getSelection(), getArgsArray());
    }

    public int delete(Context ctx, boolean internalCall) {
        ContentResolver resolver = ctx.getContentResolver();
        // Wraps the URI from buildUri in one more withFlag call that carries internalCall.
        return resolver.delete(BaseContentProvider.withFlag(buildUri(), internalCall), getSelection(), getArgsArray());
    }

    /**
     * Adds the given param key to the URI
     */
    public T setKeyParam(String key) {
        // The key is only stored here and reaches the URI when buildUri runs.
        this.keyParam = key;
        return (T) this;

    }

    /**
     * Applies the non-null extras in a fixed order (flag, key, value, then limit), each step
     * wrapping the URI from the step before. The limit is passed as text, so 20 becomes "20".
     */
    public Uri buildUri() {
        Uri uri = getUri();
        if (flag != null) {
            uri = BaseContentProvider.withFlag(uri, flag);
        }
        if (keyParam != null) {
            uri = BaseContentProvider.withKeyParam(uri, keyParam);
        }
        if (valueParam != null) {
            uri = BaseContentProvider.withValueParam(uri, valueParam);
        }
        if (limit != null) {
            uri = BaseContentProvider.withLimit(uri, String.valueOf(limit));
        }
        return uri;
    }

}
