/*
 * Shows the same date, name and time sort row, from the same layout, but reports each pick as a
 * UserComparator sort type with its direction. init finds the containers and arrows and selects
 * date. onClick passes every click through updateSortImage, which either reverses the direction of
 * the current type or moves to a new type, and afterwards hands the resulting type and isAscending
 * to the listener when one is set. Only the selected type's arrow is visible, with an up or
 * descending image.
 */
package com.wm.voicetoword.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.UserComparator;

/**
 * sort listview
 */

public class SortUserListView extends LinearLayout implements View.OnClickListener {
    private LinearLayout mRootView;

    private LinearLayout mDateContainer;
    private LinearLayout mNameContainer;
    private LinearLayout mSizeContainer;
    private ImageView mNameIv;
    private ImageView mDateIv;
    private ImageView mSizeIv;
    /**
     * Holds 0 until init runs, so the first selection of date is treated as a type change, not as
     * a second click that would reverse the order.
     */
    private int mCurrentSortType;

    public static final int SORT_TYPE_DATE = 1;
    public static final int SORT_TYPE_NAME = 2;
    public static final int SORT_TYPE_SIZE = 3;

    /**
     * Kept across type changes. Picking another type keeps the current order, and a repeated pick
     * of the same type reverses it. It is false at start, so date begins descending.
     */
    private boolean isAscending = false;

    public int getSortType() {
        return mCurrentSortType;
    }

    public boolean isAscending() {
        return isAscending;
    }

    private SortTypeChangeListener sortTypeChangeListener;

    private LinearLayout mTimeContainer;
    private ImageView mTimeIv;
    public static final int SORT_TYPE_TIME = 4;

    public void setSortTypeChangeListener(SortTypeChangeListener sortTypeChangeListener) {
        this.sortTypeChangeListener = sortTypeChangeListener;
    }

    public SortUserListView(Context context) {
        super(context);
        init(context);
    }

    public SortUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SortUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mRootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sort_list_layout, this);
        mDateContainer = mRootView.findViewById(R.id.date_container);
        mDateContainer.setOnClickListener(this);
        mNameContainer = mRootView.findViewById(R.id.name_container);
        mNameContainer.setOnClickListener(this);

        mTimeContainer= mRootView.findViewById(R.id.time_container);
        mTimeContainer.setOnClickListener(this);

        mNameIv = mRootView.findViewById(R.id.name_arrow);
        mDateIv = mRootView.findViewById(R.id.date_arrow);
        mTimeIv= mRootView.findViewById(R.id.time_arrow);
        // Runs last in init because updateSortImage changes the visibility of the date, name and
        // time arrows found just above.
        updateSortImage(SORT_TYPE_DATE);
    }

    /**
     * A repeated type only toggles the direction, e.g. date descending becomes date ascending, and
     * redraws that one arrow. Any other type is stored and has its arrow shown with the unchanged
     * direction.
     */
    private void updateSortImage(int sortType) {
        if (sortType == mCurrentSortType) {
            isAscending = !isAscending;
            updateArrowImage(sortType, isAscending);
        } else {
            mCurrentSortType = sortType;
            mDateIv.setVisibility(sortType == SORT_TYPE_DATE ? VISIBLE : INVISIBLE);
            mNameIv.setVisibility(sortType == SORT_TYPE_NAME ? VISIBLE : INVISIBLE);
            mTimeIv.setVisibility(sortType==SORT_TYPE_TIME? VISIBLE :INVISIBLE);
            updateArrowImage(sortType, isAscending);
        }
    }

    private void updateArrowImage(int sortType, boolean isAscending) {
        // The parameter shadows the field. Callers pass the field they have just updated, so the
        // image matches what the listener will receive.
        Drawable drawable = getResources().getDrawable(isAscending ? R.mipmap.second_up_order : R.mipmap.second_descending_order);
        switch (sortType) {
            case SORT_TYPE_DATE:
                mDateIv.setImageDrawable(drawable);
                break;
            case SORT_TYPE_NAME:
                mNameIv.setImageDrawable(drawable);
                break;
            case SORT_TYPE_SIZE:
                mSizeIv.setImageDrawable(drawable);
                break;
            case SORT_TYPE_TIME:
                mTimeIv.setImageDrawable(drawable);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Dispatches by container id after the tracker has seen the click. Any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.date_container:
                updateSortImage(SORT_TYPE_DATE);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.sortTypeChange(UserComparator.SortType.DATE, isAscending);
                }
                break;
            case R.id.name_container:
                updateSortImage(SORT_TYPE_NAME);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.sortTypeChange(UserComparator.SortType.NAME, isAscending);
                }
                break;

            case R.id.time_container:
                updateSortImage(SORT_TYPE_TIME);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.sortTypeChange(UserComparator.SortType.TIME, isAscending);
                }
                break;
        }
    }
    /**
     * Receives the chosen type and the new direction.
     */
    public interface SortTypeChangeListener {
        void sortTypeChange(UserComparator.SortType sortType, boolean isAscending);
    }

}
