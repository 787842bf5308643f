/*
 * A flatMap function that turns the category-id table into one list of sections. It requests the
 * radios of the categories stored under keys 2, 3, 4 and 5, plus the placeholder list, and hands
 * all five results to RadioSectionsZipFunc. The repository and the background map are kept in
 * fields that the zip function reads through this object.
 */
package app.data2;

import android.util.SparseArray;

import app.presenter.RadioPresenter;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class RadioSectionsFunc implements Func1<SparseArray<String>, Observable<List<RadioPresenter.RadioSection>>> {
    final HomeDataRepository repository;
    /**
     * Raw-typed, and passed unchanged to buildSection as the name-to-background map for each
     * category key.
     */
    final SparseArray backgroundMap;

    public RadioSectionsFunc(HomeDataRepository repository, SparseArray backgroundMap) {
        this.repository = repository;
        this.backgroundMap = backgroundMap;
    }

    @Override public Observable<List<RadioPresenter.RadioSection>> call(SparseArray<String> categoryIds) {
        // SparseArray.get returns null for a missing key, so an absent key sends a null id to
        // getCategoryDetail2. The zip emits once all five sources have emitted.
        return Observable.zip(repository.getCategoryDetail2(categoryIds.get(2)), repository.getCategoryDetail2(categoryIds.get(3)),
                repository.getCategoryDetail2(categoryIds.get(4)), repository.getCategoryDetail2(categoryIds.get(5)),
                repository.createPlaceholderRadios(),
                new RadioSectionsZipFunc(this)
        );
    }
}
