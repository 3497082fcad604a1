/*
 * A three-tab header (details, program, evaluate) inflated into this LinearLayout; a tap on a tab
 * reports index 0, 1 or 2 to the registered OnClick listener. A tap does not move the highlight by
 * itself: the caller must call setTabDetailsState, setTabProgramState or setTabEvaluateState to
 * recolor the text and switch the underline. The view starts with details highlighted.
 */
package com.jalrevan.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevan.app.R;

public class TabLayoutView extends LinearLayout {

    /**
     * Kept for the color lookups in the state methods.
     */
    private Context context;
    private TextView tabDetails;
    private TextView tabProgram;
    private TextView tabEvaluate;
    private View detailsLine;
    private View programLine;
    private View evaluateLine;

    /**
     * All three constructors store the context and call init, so the view is set up however it is
     * created.
     */
    public TabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public TabLayoutView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * Null until setOnClickItemListener is called, so taps before that are ignored.
     */
    private OnClick onClickItemListener;

    private void init(Context context) {
        // With this view as the root, the views in tab_layout are attached as its children.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, this);
        tabDetails = view.findViewById(R.id.tab_details);
        tabDetails.setOnClickListener(onClickListener);
        tabProgram = view.findViewById(R.id.tab_program);
        tabProgram.setOnClickListener(onClickListener);
        tabEvaluate = view.findViewById(R.id.tab_evaluate);
        tabEvaluate.setOnClickListener(onClickListener);
        detailsLine = view.findViewById(R.id.details_line);
        programLine = view.findViewById(R.id.program_line);
        evaluateLine = view.findViewById(R.id.evaluate_line);
        defaultState();
    }

    /**
     * Same result as setTabDetailsState. The inactive lines are INVISIBLE rather than GONE, so
     * they keep their space and the tabs do not shift when the highlight moves.
     */
    private void defaultState() {
        tabDetails.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tabProgram.setTextColor(context.getResources().getColor(R.color.moren_text));
        tabEvaluate.setTextColor(context.getResources().getColor(R.color.moren_text));
        detailsLine.setVisibility(VISIBLE);
        programLine.setVisibility(INVISIBLE);
        evaluateLine.setVisibility(INVISIBLE);
    }

    /**
     * This field initializer runs after super() and before the constructor body, so it is already
     * non-null when init attaches it, even though it is declared later.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_details:
                    if (onClickItemListener != null) {
                        // The indices are fixed: details is 0, program is 1 and evaluate is 2.
                        onClickItemListener.onClickListener(0);
                    }
                    break;
                case R.id.tab_program:
                    if (onClickItemListener != null) {
                        onClickItemListener.onClickListener(1);
                    }

                    break;
                case R.id.tab_evaluate:
                    if (onClickItemListener != null) {
                        onClickItemListener.onClickListener(2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passing null turns tap callbacks off.
     */
    public void setOnClickItemListener(OnClick onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setTabDetailsState() {
        tabDetails.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tabProgram.setTextColor(context.getResources().getColor(R.color.moren_text));
        tabEvaluate.setTextColor(context.getResources().getColor(R.color.moren_text));
        detailsLine.setVisibility(VISIBLE);
        programLine.setVisibility(INVISIBLE);
        evaluateLine.setVisibility(INVISIBLE);
    }

    /**
     * Highlights program only: primary text color and a visible underline; the other two tabs go
     * back to the default color.
     */
    public void setTabProgramState() {
        tabDetails.setTextColor(context.getResources().getColor(R.color.moren_text));
        tabProgram.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tabEvaluate.setTextColor(context.getResources().getColor(R.color.moren_text));
        detailsLine.setVisibility(INVISIBLE);
        programLine.setVisibility(VISIBLE);
        evaluateLine.setVisibility(INVISIBLE);
    }

    /**
     * Highlights evaluate only, in the same way as the other state methods.
     */
    public void setTabEvaluateState() {
        tabDetails.setTextColor(context.getResources().getColor(R.color.moren_text));
        tabProgram.setTextColor(context.getResources().getColor(R.color.moren_text));
        tabEvaluate.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        detailsLine.setVisibility(INVISIBLE);
        programLine.setVisibility(INVISIBLE);
        evaluateLine.setVisibility(VISIBLE);
    }

    /**
     * Implemented by the caller. The position is 0, 1 or 2, matching the tab order.
     */
    public interface OnClick {
        void onClickListener(int position);
    }
}
