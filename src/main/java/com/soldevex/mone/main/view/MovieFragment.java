/*
 * Shows a paged list of movies. onViewCreated builds the adapter, wires the list and asks for the
 * first page with the id "0". After that, the scroll listener asks for each later page with the
 * adapter's last id. loading starts true and is set again by the listener. showMovies clears it,
 * while showError clears it only when the adapter already has rows. So a failed first load leaves
 * the list unable to page.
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
import com.soldevex.mone.common.data.MovieList;
import com.soldevex.mone.common.helper.FloatingToast;
import com.soldevex.mone.common.holder.Scrollable;
import com.soldevex.mone.main.MovieAdapter;
import com.soldevex.mone.main.holder.MoviePresenter;
import com.soldevex.mone.main.view.essay.ContentView;

import java.util.List;

public class MovieFragment extends Fragment implements Scrollable, ContentView {

    private MoviePresenter presenter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MovieAdapter adapter;

    /**
     * Starts true so no page is requested until the first load has answered.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new MoviePresenter(this);

        // Unlike the essay and one lists, it inflates with the inflater passed in; attachToRoot is
        // false because the fragment manager attaches the view.
        return inflater.inflate(R.layout.content_scrolling, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initList(view);
    }

    private void initList(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        // A new adapter is made each time the view is created, so a recreated view starts empty
        // and loadInitialMovies fetches again from "0".
        adapter = new MovieAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The single-argument constructor gives a vertical, non-reversed layout, the same as the
        // other two lists.
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list rests on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !loading) {
                    // Set before the request so repeated idle events on the last row do not send
                    // it twice.
                    loading = true;
                    FloatingToast.getInstance(getActivity()).show(getActivity().getWindow());
                    presenter.loadMovies(adapter.getLastId());
                }
            }
        });

        // The first page is requested only after the scroll listener is registered and the adapter
        // is attached.
        loadInitialMovies();
    }

    private void loadInitialMovies() {
        // The first page uses the id "0"; later pages pass adapter.getLastId() instead.
        presenter.loadMovies("0");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scrolls the list back to the top; returns true if it was not already there.
     */
    @Override
    public boolean scrollToTop() {
        // A result of -1, meaning no row is fully visible (for example an empty list), also takes
        // this branch and returns true.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            return true;
        }
        return false;
    }

    public void applyTheme(Palette.Swatch palette) {
    }

    @Override
    public AppCompatActivity getHostActivity() {
        // Throws ClassCastException unless the host is an AppCompatActivity; initList relies on it
        // for the layout manager.
        return (AppCompatActivity) getActivity();
    }

    public void showMovies(List<MovieList.Data> data) {
        // The rows go in before loading clears. If addMovies takes the count from 10 to 20, the
        // next trigger waits for position 19 instead of 9.
        adapter.addMovies(data);
        // A request that never answers leaves paging off.
        loading = false;
        FloatingToast.getInstance(getActivity()).hide(getActivity().getWindow());
    }

    public void showError(Throwable e) {
        // Resting on the last row again retries the page; with no movies yet there is no last id
        // to page from, so paging stays off.
        loading = adapter.getItemCount() == 0;
        FloatingToast.getInstance(getActivity()).hide(getActivity().getWindow());
        // e.toString() gives the exception class name and its message.
        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
    }
}
