/*
 * Shows a vertical list of essays that a presenter fills one page at a time. onCreateView builds
 * the presenter and adapter, and onViewCreated wires the list and asks for the first page. After
 * that, the scroll listener asks for each later page, keyed by the adapter's last date. The
 * loading flag makes these steps take turns: the listener sets it and shows the floating toast,
 * and showEssays or showError clears it and hides the toast. So the listener never sends a second
 * request while one is still unanswered.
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
import com.soldevex.mone.common.data.EssayList;
import com.soldevex.mone.common.helper.FloatingToast;
import com.soldevex.mone.common.holder.Scrollable;
import com.soldevex.mone.main.EssayAdapter;
import com.soldevex.mone.main.holder.EssayPresenter;
import com.soldevex.mone.main.view.essay.EssayListView;

import java.util.List;

public class EssayFragment extends Fragment implements Scrollable, EssayListView {

    /**
     * Built in onCreateView with this fragment as its EssayListView, before any view exists.
     */
    private EssayPresenter presenter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EssayAdapter adapter;

    /**
     * Starts true so the scroll listener cannot ask for a page before the first load has answered
     * through showEssays or showError.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new EssayPresenter(this);
        // getHostActivity casts the host, so this fragment must sit in an AppCompatActivity.
        adapter = new EssayAdapter(getHostActivity());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.content_scrolling, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(view);

        // The first request passes null where later pages pass adapter.getLastDate(); it runs
        // after initList, so the adapter is already attached when results arrive.
        presenter.loadEssays(null);
    }

    private void initList(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        // The adapter here is the one built in onCreateView, which always runs before
        // onViewCreated.
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list rests on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !loading) {
                    // Set before the request so more idle events on the last row do not send a
                    // duplicate. For example, with 20 rows, resting on position 19 fires once, and
                    // the next fire waits for loading to clear.
                    loading = true;
                    FloatingToast.getInstance(getActivity()).show(getActivity().getWindow());
                    presenter.loadEssays(adapter.getLastDate());
                }
            }
        });
    }

    @Override
    public AppCompatActivity getHostActivity() {
        // Throws ClassCastException if the host is a plain FragmentActivity; initList and
        // onCreateView both depend on this cast.
        return (AppCompatActivity) getActivity();
    }

    public void applyTheme(Palette.Swatch palette) {
    }

    /**
     * Scrolls the list back to the top; returns true if it was not already there.
     */
    @Override
    public boolean scrollToTop() {
        // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, as with an
        // empty list or one very tall row. That case also takes this branch and returns true.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            return true;
        }
        return false;
    }

    @Override
    public void showEssays(List<EssayList.Data> data) {
        // The rows go in before loading clears, so the next idle check compares against the new
        // item count.
        adapter.updateEssays(data);
        loading = false;
        FloatingToast.getInstance(getActivity()).hide(getActivity().getWindow());
    }

    @Override
    public void showError(Throwable e) {
        // Resting on the last row again retries the page.
        loading = false;
        FloatingToast.getInstance(getActivity()).hide(getActivity().getWindow());
        // e.toString() shows the exception class name followed by its message, if it has one.
        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
    }
}
