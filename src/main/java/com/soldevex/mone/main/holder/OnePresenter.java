/*
 * Drives the main screen by loading the first page of items, showing the first one as soon as it
 * arrives and the full list once all have loaded. It fetches the id list and then each id's
 * detail, and the subscriber receives the results one at a time on the main thread. That
 * subscriber keeps its own list and a flag that marks the first arrival. applyColor derives a
 * dominant color from a bitmap and stores it on the application, in preferences and on the item,
 * then passes it to the view.
 */
package com.soldevex.mone.main.holder;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.soldevex.mone.OneApp;
import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.api.OneApi;
import com.soldevex.mone.common.data.One;
import com.soldevex.mone.common.data.OneList;
import com.soldevex.mone.common.helper.AppPreferences;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.main.view.essay.MainView;

import java.util.ArrayList;
import java.util.List;

public class OnePresenter {

    private MainView view;
    /**
     * Taken from the view's host activity, and holds the swatch that applyColor sets and then
     * reads back.
     */
    private OneApp app;

    public OnePresenter(MainView view) {
        this.view = view;
        this.app = (OneApp) view.getHostActivity().getApplication();
    }

    public void loadOnes() {
        OneApi oneApi = ApiClient.getRetrofit().create(OneApi.class);
        // Always page 0, since this presenter does no paging.
        oneApi.getOneIdList(0)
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
                        return ApiClient.getRetrofit().create(OneApi.class).getOneDetail(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<One>() {

                    // Created in onStart and filled by handleOne, then passed whole to the view in
                    // onCompleted.
                    private List<OneItem> items;
                    // True from onStart until the first item arrives.
                    boolean pending = false;

                    @Override
                    public void onCompleted() {
                        // Reached only after every detail request succeeded, and the list holds
                        // the items in arrival order.
                        view.showItems(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any failure the view is asked to refresh instead of receiving the
                        // partial list.
                        view.refresh();
                    }

                    @Override
                    public void onNext(One one) {
                        handleOne(one);
                    }

                    // Only the first received One is shown directly.
                    public void handleOne(One one) {
                        if (pending) {
                            view.showOne(one);
                            pending = false;
                        }
                        // Every item, the first one included, also goes into the list for
                        // onCompleted.
                        items.add(new OneItem(one));
                    }

                    @Override
                    public void onStart() {
                        // onStart runs at subscribe time before any onNext, so the flag and the
                        // list exist before the first item arrives.
                        pending = true;
                        items = new ArrayList<>();
                    }
                });
    }

    public void applyColor(final One one, Bitmap bitmap) {
        // Palette generation is asynchronous, so the listener below runs later with the computed
        // palette.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // The swatch is stored on the app and then read back, so the value used below is
                // whatever the app returns.
                app.setCustomSwatch(palette.getDominantSwatch());
                Palette.Swatch swatch = app.getCustomSwatch();
                SharedPreferences.Editor editor = AppPreferences.getPreferences(view.getHostActivity()).edit();
                // Persists the color's RGB int under the key "sc". apply writes it asynchronously.
                editor.putInt("sc", swatch.getRgb());
                editor.apply();
                view.showPalette(swatch);
                one.getData().setColor(swatch);
            }
        });
    }
}
