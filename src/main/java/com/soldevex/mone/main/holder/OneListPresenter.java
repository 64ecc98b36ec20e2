/*
 * Loads one page of items for a list view in two stages: first the page's id list, then one detail
 * request per id. Each detail is wrapped in a list item and all items are collected into one list.
 * The view gets that list or the error on the main thread.
 */
package com.soldevex.mone.main.holder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.api.OneApi;
import com.soldevex.mone.common.data.One;
import com.soldevex.mone.common.data.OneList;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.main.view.essay.ListLoadView;

import java.util.List;

public class OneListPresenter {

    private final String TAG = OneListPresenter.class.getSimpleName();
    private ListLoadView view;

    public OneListPresenter(ListLoadView view) {
        this.view = view;
    }

    public void loadOneList(int page) {
        final OneApi oneApi = ApiClient.getRetrofit().create(OneApi.class);
        // The page number goes to the id request unchanged.
        oneApi.getOneIdList(page)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<OneList, Observable<String>>() {
                    @Override
                    public Observable<String> call(OneList oneList) {
                        return Observable.from(oneList.getData());
                    }
                })
                .flatMap(new Func1<String, Observable<One>>() {
                    @Override
                    public Observable<One> call(String id) {
                        // One detail request per id in the page, and a failure in any of them ends
                        // the whole load with onError.
                        return ApiClient.getRetrofit().create(OneApi.class).getOneDetail(id);
                    }
                })
                .map(new Func1<One, OneItem>() {
                    @Override
                    public OneItem call(One one) {
                        // Wrapping happens before observeOn, so it runs off the main thread.
                        return new OneItem(one);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<OneItem>>() {
                    @Override
                    public void onNext(List<OneItem> list) {
                        // Called once with every item of the page, and an id list with no entries
                        // gives an empty list.
                        deliver(list);
                    }

                    public void deliver(List<OneItem> list) {
                        view.showList(list);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(e);
                    }
                });
    }
}
