/*
 * Shows the paged list of OneItem rows below the header. MainActivity passes items in through
 * showItems. The scroll listener asks the OneListPresenter for more rows using the adapter's last
 * id, and those arrive through the ListLoadView callbacks showList or showError. loading starts
 * true, so paging waits until showItems, showList or showError has cleared it. showList and
 * showError also hide the floating toast that the listener showed.
 */
package com.soldevex.mone.main.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldevex.mone.R;
import com.soldevex.mone.common.helper.FloatingToast;
import com.soldevex.mone.common.holder.Scrollable;
import com.soldevex.mone.main.OneAdapter;
import com.soldevex.mone.main.holder.OneListPresenter;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.main.view.essay.ListLoadView;

import java.util.List;

public class OneFragment extends Fragment implements Scrollable, ListLoadView {

    private final String TAG = OneFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OneAdapter adapter;
    private OneListPresenter presenter;

    /**
     * Starts true so the scroll listener cannot request a page before the first items arrive.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.content_scrolling, container, false);
        presenter = new OneListPresenter(this);
        // The adapter is made with the view, before onViewCreated attaches it to the list.
        adapter = new OneAdapter(getActivity());

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list rests on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !loading) {
                    // Set before the request, so idle events during the load see loading and send
                    // nothing more.
                    loading = true;
                    FloatingToast.getInstance(getActivity()).show(getActivity().getWindow());
                    // Passes the adapter's last id; the presenter's answer returns through
                    // showList or showError.
                    presenter.loadOneList(adapter.getLastId());
                }
            }
        });
        onListReady();
    }

    private void onListReady() {
    }

    /**
     * Scrolls the list back to the top; returns true if it was not already there.
     */
    @Override
    public boolean scrollToTop() {
        boolean positionChanged = false;
        // Compares with > 0 instead of != 0, so -1 (no fully visible row, for example an empty
        // list) returns false here, while the essay and movie lists scroll in that case.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            positionChanged = true;
        }

        return positionChanged;
    }

    public void applyTheme(Palette.Swatch palette) {

    }

    public void showItems(List<OneItem> oneItems) {
        // Clears loading before adding rows, and unlike showList it leaves the floating toast as
        // it is.
        loading = false;
        adapter.addItems(oneItems);
    }

    @Override
    public void showList(List<OneItem> items) {
        // Adds the page first, then clears loading, so the next idle check measures against the
        // longer list.
        adapter.addItems(items);
        loading = false;
        FloatingToast.getInstance(getActivity()).hide(getActivity().getWindow());
    }

    @Override
    public void showError(Throwable e) {
        // Clears loading, so resting on the last row again retries the page.
        loading = false;
        FloatingToast.getInstance(getActivity()).hide(getActivity().getWindow());
        // e.toString() shows the exception class and its message.
        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public AppCompatActivity getHostActivity() {
        // Throws ClassCastException unless the host is an AppCompatActivity.
        return (AppCompatActivity) getActivity();
    }
}
