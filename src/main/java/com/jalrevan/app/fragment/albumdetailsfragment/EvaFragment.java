/*
 * Lists an album's comments from an EvaModel in a RecyclerView through EvaAdapter. The model is
 * stored by newInstance in a field. onCreateView inflates the shared program layout, initView
 * configures the list and the "more" view, and getData builds the adapter. initView must run
 * before getData because getData uses both views.
 */
package com.jalrevan.app.fragment.albumdetailsfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.adapter.EvaAdapter;
import com.jalrevan.app.adapter.OnRVItemClickListener;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.EvaModel;
import com.jalrevan.app.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class EvaFragment extends BaseFragment implements OnRVItemClickListener {
    private RecyclerView albumProgramRecycler;
    private EvaModel evaModel;
    private TextView albumProgramMore;
    private List<EvaModel.DataBean.SdGoodCommentsBean> commentList;

    public static final EvaFragment newInstance(EvaModel evaModel) {
        EvaFragment eva = new EvaFragment();
        eva.setEvaModel(evaModel);
        return eva;
    }

    public void setEvaModel(EvaModel evaModel) {
        this.evaModel = evaModel;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This reuses the program-list layout, which also contains a "more" view that this screen
        // hides.
        View details = inflater.inflate(R.layout.viewpager_album_program, container, false);
        initView(details);
        getData();
        return details;
    }

    private void initView(View view) {
        albumProgramRecycler = view.findViewById(R.id.album_program_recycler);
        albumProgramRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        albumProgramRecycler.setHasFixedSize(true);
        // Nested scrolling is off, so inside a scrolling parent the list moves with that parent
        // instead of scrolling on its own.
        albumProgramRecycler.setNestedScrollingEnabled(false);
        albumProgramRecycler.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        albumProgramMore = view.findViewById(R.id.album_program_more);
        albumProgramMore.setOnClickListener(onClickListener);
    }

    public void getData() {
        // A missing model gives an empty list, so the adapter always receives a non-null list.
        // Otherwise the list comes from evaModel.getData(), which must not be null.
        if (evaModel == null) {
            commentList = new ArrayList<>();
        } else {
            commentList = evaModel.getData().getSdGoodComments();
        }
        // The "more" view is hidden in both cases, so comments are never paged from here.
        albumProgramMore.setVisibility(View.GONE);
        EvaAdapter evaAdapter = new EvaAdapter(getContext(), commentList);
        // The fragment itself receives item taps through OnRVItemClickListener.
        evaAdapter.setOnItemClickListener(this);
        albumProgramRecycler.setAdapter(evaAdapter);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.album_program_more:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {

    }
}
