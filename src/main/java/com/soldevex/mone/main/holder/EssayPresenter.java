/*
 * Loads essays for two consecutive months and hands them to a list view as one list. loadEssays
 * turns the requested month into a pair of month strings and fetches both months in order on the
 * IO scheduler. It then flattens their entries into a single list and delivers it on the main
 * thread. An unparseable month shows a toast and starts no request, and a failed request reaches
 * the view as an error.
 */
package com.soldevex.mone.main.holder;

import android.widget.Toast;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.soldevex.mone.R;
import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.api.EssayApi;
import com.soldevex.mone.common.data.EssayList;
import com.soldevex.mone.main.view.essay.EssayListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EssayPresenter {

    /**
     * Receives the merged list or the failure, and also supplies the activity used for the
     * format-error toast.
     */
    private EssayListView view;

    public EssayPresenter(EssayListView view) {
        this.view = view;
    }

    public void loadEssays(String date) {
        String[] range = computeMonthRange(date);
        if (range == null) {
            Toast.makeText(view.getHostActivity(), R.string.date_format_err, Toast.LENGTH_SHORT).show();
            return;
        }
        EssayApi api = ApiClient.getRetrofit().create(EssayApi.class);
        // concat subscribes to the second month only after the first completes, so the list holds
        // the first month's essays before the second's. toList emits once after both finish, and a
        // failure in either goes to onError with no partial list.
        Observable.concat(api.getEssaysByMonth(range[0]), api.getEssaysByMonth(range[1]))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<EssayList, Observable<EssayList.Data>>() {
                    @Override
                    public Observable<EssayList.Data> call(EssayList essayList) {
                        return Observable.from(essayList.getData());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<EssayList.Data>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(e);
                    }

                    @Override
                    public void onNext(List<EssayList.Data> datas) {
                        deliver(datas);
                    }

                    private void deliver(List<EssayList.Data> datas) {
                        view.showEssays(datas);
                    }
                });
    }

    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    // For a null month: the current month and the one before it.
    // Otherwise: the two months before the given one. Null if the month can't be parsed.
    private String[] computeMonthRange(String dateMonth) {
        boolean isCurrent = dateMonth == null;
        Calendar calendar = Calendar.getInstance();
        if (isCurrent) {
            // Formatting today and parsing it back below drops the day, so the calendar starts on
            // the first of the month.
            dateMonth = monthFormat.format(new Date());
        }
        String[] dateRange = new String[2];
        Date curDate;
        try {
            // A "yyyy-MM" pattern leaves the day at the first of the month, so stepping back by
            // months never overflows into a shorter month.
            curDate = monthFormat.parse(dateMonth);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        calendar.setTime(curDate);
        if (!isCurrent) {
            calendar.add(Calendar.MONTH, -1);
        }
        dateRange[0] = monthFormat.format(calendar.getTime());
        // Calendar.add carries across years, so an explicit January gives December and November of
        // the previous year.
        calendar.add(Calendar.MONTH, -1);
        dateRange[1] = monthFormat.format(calendar.getTime());
        return dateRange;
    }
}
