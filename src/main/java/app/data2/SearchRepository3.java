/*
 * Routes a search to one of two cached repositories by source number and returns that repository's
 * Observable. sourceFor creates a SearchLoader for source 0 or a SearchRepository for source 1 on
 * first use and keeps it in a SparseArray, so later calls reuse the same object.
 */
package app.data2;

import android.util.SparseArray;

import app.music.util.Logger;

import rx.Observable;

public class SearchRepository3 {
  public static SearchRepository3 instance;
  public SparseArray<SearchRepository2> sources = new SparseArray<SearchRepository2>();
  public static synchronized SearchRepository3 getInstance(){
    if(instance==null){
      instance = new SearchRepository3();
    }
    return instance;
  }
  public final SearchRepository2 sourceFor(int searchSource){
    SearchRepository2 repository = null;
    // Any source other than 0 or 1 falls through, returning null without touching the cache.
    switch(searchSource){
      case 0:
        if(sources.get(searchSource)==null){
          repository = new SearchLoader();
          sources.put(searchSource, repository);
        } else{
          repository = sources.get(searchSource);
        }
        break;
      case 1:
        if(sources.get(searchSource)==null){
          repository = new SearchRepository();
          sources.put(searchSource, repository);
        }else{
          repository = sources.get(searchSource);
        }
        break;
    }
    return repository;
  }
  public Observable<SearchResult2> search(
          int searchSource, int contentType, String key, int page, int size){
    Logger.log("getSearchResult searchSource ==" + searchSource);
    // Default for an unknown source: an Observable that emits a single null and completes, so
    // callers must handle a null result.
    Observable<SearchResult2> observable = Observable.just(null);
    SearchRepository2 searchRepository = sourceFor(searchSource);
    if (searchRepository != null) {
      switch (searchSource) {
        case 0:
          observable = searchRepository.searchByType(contentType, key, page, size);
          break;
        case 1:
          observable = searchRepository.searchByType(contentType, key, page, size);
          break;
      }
    }
    return observable;
  }
}
