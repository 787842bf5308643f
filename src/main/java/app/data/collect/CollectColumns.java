package app.data.collect;

import android.provider.BaseColumns;

/**
 * 收藏表包含的列
 */
public class CollectColumns implements BaseColumns {

}
