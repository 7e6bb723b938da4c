/*
 * Builds a filter drop-down entirely in code and, on open, lays it over the host Activity's
 * content frame below a navigation bar, with a left list of filter items (mItemList) and an
 * optional right list holding the children of the selected left item (mChildItemList). Clicking a
 * right row makes it the current child of mCurSelectItem, may post to the details URL to append
 * more rows, and re-posts all selections to the count URL, whose total is shown beside the OK
 * label. Current children are written to preferences under mSaveKeyHeader plus each item's postKey
 * only on OK, and read back by setItemList and on every open. Callers configure the URLs, key
 * header and base params, then call setItemList before open, getFilterCount or getFilterParams,
 * since those index mItemList. In single-view mode the right list and button bar are hidden, and a
 * left click closes the panel and calls onFilterOK at once.
 */
package cn.fendatra.midlibrary.widget.filter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.SearchBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JYHFilterMenuView {

    /**
     * Size constants are dp values: every place that uses them passes them through
     * CommonBase.dipToPx before they become pixel sizes or margins.
     */
    public static final int Size_Button_Left_MinWidth = 100;
    public static final int Size_Bottom = 100;
    public static final int Size_Button_Height = 40;
    /**
     * Blue used both as the pressed color of left rows in single view and as the text color of the
     * OK and Clear labels.
     */
    public static final int Color_Background_Cell_Press = 0xFF1884F6;

    public static final int Size_NavBar_Height = 44;
    /**
     * ARGB with alpha 0x80, so the root paints half-transparent black over the Activity wherever
     * the panel's own rows do not cover it.
     */
    public static final int Color_Backgournd = 0x80000000;

    public static final int Color_Text_Tip = 0xFF8A8A8A;
    public static final int Color_Background_Cell_Normal = 0xFFEFEFF4;

    public static final int Color_Background_Cell_Selected = 0xFFFFFFFF;

    public static final int Color_Background_Button = 0xFFEFEFF4;
    public static final int Color_Text_Button = 0xFF1884F6;
    public static final int Color_Background_Group = 0xFFF0F0F0;

    public static final int Color_Text_Group = 0xFF5A5A5A;

    public static final int Color_Text_List = 0xFF000000;

    public static final int Color_Text_List_Select = 0xFF0000ff;

    /**
     * Font sizes are applied with TypedValue.COMPLEX_UNIT_DIP, so they scale with density and not
     * with the user's font scale.
     */
    public static final int FontSize_Big = 14;
    public static final int FontSize_Middle = 12;
    public static final int FontSize_Small = 10;
    /**
     * Called after the panel has been removed from the content view, from the OK button or from a
     * left click in single-view mode.
     */
    public  interface JYHFilterMenuHandler
    {
        void onFilterOK();
    }
    /**
     * Stored under mSaveKeyHeader + this key; holds the index of the last clicked left row,
     * written as soon as the row is clicked in two-column mode.
     */
    private static final String Key_SaveCurItemIndex = "CurItemIndex";
    /**
     * Used to build every view, read resources and access preferences; open and close cast
     * mViewRoot's context to Activity, so this must be an Activity.
     */
    private Context mAttachView;
    private JYHFilterMenuHandler mFilterHandler;
    private LinearLayout mViewRoot;
    /**
     * Set by open and close and read only by toggle and isOpen.
     */
    private boolean mIsOpen;
    /**
     * Left rows; itemType 1 rows are pinned section headers that cannot be clicked, itemType 0
     * rows are selectable filters.
     */
    private List<JYHFilterMenuItem> mItemList;
    /**
     * Right rows: the children of mCurSelectItem, or those children followed by rows fetched from
     * the details URL.
     */
    private List<JYHFilterMenuItem> mChildItemList;
    /**
     * Left item whose children fill the right list; a right click writes its current child, so it
     * must be non-null before the right list is used.
     */
    private JYHFilterMenuItem mCurSelectItem;
    private String mRefreshCountUrl;
    private String mFilterDetailsUrl;
    /**
     * Copied into every count and detail request before the selections, so a selection with the
     * same key is added after the base value.
     */
    private Hashtable<String,String>  mParamsBase = new Hashtable<>();
    private PinnedSectionListView listViewLeft;
    private PinnedSectionListView listViewRight;
    private boolean mIsSingleView;
    private String mSaveKeyHeader;
    private ProgressBar mProgressBar;
    private TextView mTextViewNum;
    /**
     * Count request, created once in searchHttpData and reused so an unfinished request can be
     * cancelled; details_right is rebuilt on each right click that changes the choice.
     */
    private HttpJsonDomain details;
    private HttpJsonDomain details_right;
    /**
     * Pixel height added to the navigation-bar margin in open; stays 0 with the two-argument
     * constructor.
     */
    private int statusBarHeight = 0;
    /**
     * Button bar with OK and Clear, hidden together with the right list in single-view mode.
     */
    private LinearLayout mLayoutMid;
    /**
     * Builds the whole view tree now but attaches nothing; the panel appears only when open adds
     * mViewRoot to the Activity's content frame.
     */
    public JYHFilterMenuView(Context context, JYHFilterMenuHandler mFilterHandler)
    {
        this.mAttachView = context;
        this.mFilterHandler = mFilterHandler;
        initViewRoot();
        mProgressBar.setVisibility(View.GONE);
        mIsOpen = false;
    }

    /**
     * Same as the other constructor, but the given pixel height is added under the navigation bar
     * when the panel opens.
     */
    public JYHFilterMenuView(Context context, JYHFilterMenuHandler mFilterHandler, int statusBarHeight)
    {
        this.statusBarHeight = statusBarHeight;
        this.mAttachView = context;
        this.mFilterHandler = mFilterHandler;
        initViewRoot();
        mProgressBar.setVisibility(View.GONE);
        mIsOpen = false;
    }

    /**
     * Requests the result count for the current selections. The request object is made once; a
     * request still loading is cancelled first, so only the newest selection's count reaches the
     * label. Meanwhile the spinner shows and the label is blanked.
     */
    private void searchHttpData(){
        if (details == null) {
            details = new HttpJsonDomain(mAttachView, new HttpJsonDomainListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                }

                @Override
                public void onFinish(boolean success, HttpJsonDomain domain) {
                    // Updates go through View.post so they run on the UI thread whatever thread
                    // delivers onFinish.
                    mProgressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                    mTextViewNum.post(new Runnable() {
                        @Override
                        public void run() {
                            mTextViewNum.setVisibility(View.VISIBLE);
                            // A result of 0 is taken as success: the format resource gets
                            // totalCount, else a failure text is shown. If totalCount cannot be
                            // read, the exception is printed and the label stays blank from the
                            // earlier reset.
                            if (details.getResult() == 0) {
                                try {
                                    String strValue = String.format(mAttachView.getResources().getString(R.string.jyhfiltermenu_carnum_tip), details.getDataObject().getInt("totalCount"));
                                    mTextViewNum.setText(strValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                mTextViewNum.setText(R.string.jyhfiltermenu_carnum_false_tip);
                            }
                        }
                    });
                }
            });
        }
        if (details.IsLoading()) {
            details.cancelRequests();
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mTextViewNum.setText("");
        Iterator<Map.Entry<String,String>> iter = mParamsBase.entrySet().iterator();
        SearchBean searchBean = new SearchBean();
        while (iter.hasNext()) {
            Map.Entry<String,String> entry = iter.next();
            searchBean.addExp(entry.getKey(), entry.getValue());
        }

        // Items without a current child add nothing. Children posted as "autoType" or
        // "supplyTypeKey" send their own postKey with their itemKey; any other child sends the
        // parent's postKey with its key, so parent postKey P and child key K give the pair (P, K).
        for (int i = 0; i < mItemList.size(); i++) {
            if(mItemList.get(i).getCurChild() != null){
                if (mItemList.get(i).getCurChild().getPostKey().equals("autoType")) {
                    searchBean.addExp(mItemList.get(i).getCurChild().getPostKey(), mItemList.get(i).getCurChild().getItemKey());
                } else if(mItemList.get(i).getCurChild().getPostKey().equals("supplyTypeKey")){
                    searchBean.addExp(mItemList.get(i).getCurChild().getPostKey(),mItemList.get(i).getCurChild().getItemKey());
                } else{
                    searchBean.addExp(mItemList.get(i).getPostKey(), mItemList.get(i).getCurChild().getKey());
                }
            }
        }
        // mRefreshCountUrl must already be set by setRefreshCountUrl; this is the only place it is
        // read.
        details.postData(mRefreshCountUrl, searchBean);
    }
    public void setRefreshCountUrl(String refreshUrl)
    {
        mRefreshCountUrl = refreshUrl;
    }

    public void setFilterDetailsUrl(String url) {
        mFilterDetailsUrl = url;
    }

    /**
     * Backed by a Hashtable, so a null key or value throws NullPointerException and a repeated key
     * replaces the earlier value.
     */
    public void addRequestParam(String key, String value)
    {
        mParamsBase.put(key, value);
    }

    /**
     * Must be set before setItemList and open, because both build preference keys from it.
     */
    public void setSaveKeyHeader(String header)
    {
        mSaveKeyHeader = header;
    }

    public String getSaveKeyHeader() {
        return mSaveKeyHeader;
    }

    /**
     * setItemList sets this back to false as soon as one item has children but no current child,
     * so true only survives when no item qualifies.
     */
    public void setIsSingleView(boolean isSingleView)
    {
        this.mIsSingleView = isSingleView;
    }

    public boolean isSingleView()
    {
        return this.mIsSingleView;
    }

    public boolean isOpen(){
        return mIsOpen;
    }
    public List<JYHFilterMenuItem> getItemList()
    {
        return mItemList;
    }
    /**
     * Counts items whose current child has a non-null key, including default children picked on
     * load, so an untouched item still counts when its default child carries a key. mItemList is
     * read without a null check, so setItemList must have run.
     */
    public int getFilterCount()
    {
        int re = 0;
        for (int i = 0; i <  mItemList.size(); i++) {
            if(mItemList.get(i).getCurChild()!= null && mItemList.get(i).getCurChild().getKey() != null)
            {
                re++;
            }
        }
        return re;
    }
    /**
     * Installs the left rows and restores state from preferences. A null list becomes empty. The
     * first itemType 0 item picks the selected left row: the stored index if it is above 0, inside
     * the list and itemType 0, else that first item. Every item that has children but no current
     * child gets a default child, which also switches off single-view mode. Then both lists are
     * restyled and rebound, and a count is requested in two-column mode.
     */
    public void setItemList(List<JYHFilterMenuItem> value)
    {
        mItemList = value;
        mChildItemList = null;
        if(mItemList == null)
            mItemList = new ArrayList<JYHFilterMenuItem>();
        for (int j = 0; j < mItemList.size(); j++) {
            String strSaveValue = CommonBase.getValueStringInPrefences(mAttachView,mSaveKeyHeader + mItemList.get(j).getPostKey());
            List<JYHFilterMenuItem> mChildList = mItemList.get(j).getChilds();
            // 初始化第一组内容
            if(mChildItemList == null && mItemList.get(j).getItemType() == 0)
            {
                // 如果是第一次进入初始化数据
                int intPostion = CommonBase.getValueIntegerInPrefences(mAttachView,mSaveKeyHeader + Key_SaveCurItemIndex);
                // A stored index of 0 or less falls to the else branch, which selects the first
                // itemType 0 item found in the loop.
                if(intPostion > 0 && mItemList.size() > intPostion && mItemList.get(intPostion).getItemType() == 0)
                {
                    mItemList.get(intPostion).setSelected(true);
                    mChildItemList = mItemList.get(intPostion).getChilds();
                    mCurSelectItem = mItemList.get(intPostion);
                }
                else
                {
                    mItemList.get(j).setSelected(true);
                    mChildItemList = mItemList.get(j).getChilds();
                    mOdlChildItemList = mChildItemList;
                    mCurSelectItem = mItemList.get(j);
                }
            }

            // Default child rule: the first itemType 0 child when nothing is stored, else the
            // itemType 0 child whose key equals the stored value ignoring case, else the first
            // itemType 0 child. With children [header, A, B], stored "b" picks B, stored "" picks
            // A and stored "z" picks A.
            if(mItemList.get(j).getCurChild() == null && mChildList != null && mChildList.size() > 0 )
            {

                mIsSingleView = false;
                JYHFilterMenuItem tmpCurChild = null;
                for (int i = 0; i < mChildList.size(); i++) {
                    if(mChildList.get(i).getItemType() == 0)
                    {
                        if(tmpCurChild == null)
                            tmpCurChild = mChildList.get(i);
                        if(TextUtils.isEmpty(strSaveValue))
                        {
                            tmpCurChild = mChildList.get(i);
                            break;
                        }
                        else if(strSaveValue.equalsIgnoreCase(mChildList.get(i).getKey()))
                        {
                            tmpCurChild = mChildList.get(i);
                            break;
                        }
                    }
                }
                mItemList.get(j).setCurChild(tmpCurChild);
                if(tmpCurChild != null)
                    tmpCurChild.setSelected(true);
            }
        }
        // Single view: white list, blue pressed rows, and the right list and button bar removed
        // from the layout.
        if(mIsSingleView)
        {
            listViewRight.setVisibility(View.GONE);
            mLayoutMid.setVisibility(View.GONE);
            listViewLeft.setBackgroundColor(0xFFFFFFFF);
            StateListDrawable drawable=new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color_Background_Cell_Press));
            drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color_Background_Cell_Selected));
            listViewLeft.setSelector(drawable);
            listViewLeft.setMinimumHeight(0);
        }
        else
        {
            // Two columns: grey left list beside a white right list, with white used for both the
            // pressed and the selected selector state.
            listViewRight.setVisibility(View.VISIBLE);
            mLayoutMid.setVisibility(View.VISIBLE);
            listViewLeft.setBackgroundColor(Color_Background_Button);
            listViewRight.setBackgroundColor(0xFFFFFFFF);
            StateListDrawable drawable=new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color_Background_Cell_Selected));
            drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color_Background_Cell_Selected));
            listViewLeft.setSelector(drawable);
            listViewRight.setSelector(drawable);
        }
        // Setting the same adapter again is how this class redraws the lists after changing
        // selection flags.
        if(!mIsSingleView) {
            this.listViewRight.setAdapter(this.adapterRight);
            searchHttpData();
        }
        this.listViewLeft.setAdapter(this.adapterLeft);
    }

    /**
     * Adds to the caller's bean and returns that same bean, unchanged when setItemList was never
     * called. As in searchHttpData, "autoType" and "supplyTypeKey" children send their own
     * postKey with their itemKey.
     */
    public SearchBean getFilterParams(SearchBean searchBean){
        if(mItemList != null){
            for (int i = 0; i < mItemList.size(); i++) {
                if(mItemList.get(i).getCurChild() != null){
                    if (mItemList.get(i).getCurChild().getPostKey().equals("autoType")) {
                        searchBean.addExp(mItemList.get(i).getCurChild().getPostKey(), mItemList.get(i).getCurChild().getItemKey());
                        // Kept for getAutoType; it only changes when this method meets an
                        // "autoType" child, so otherwise it keeps the value from an earlier call.
                        autoType = mItemList.get(i).getCurChild().getItemKey();
                    } else if (mItemList.get(i).getCurChild().getPostKey().equals("supplyTypeKey")) {
                        searchBean.addExp(mItemList.get(i).getCurChild().getPostKey(), mItemList.get(i).getCurChild().getItemKey());
                    }else {
                        searchBean.addExp(mItemList.get(i).getPostKey(), mItemList.get(i).getCurChild().getKey());
                    }
                }
            }
            return searchBean;
        }
        return searchBean;
    }

    /**
     * Null until getFilterParams has run with an "autoType" current child.
     */
    private String autoType;

    public String getAutoType() {
        return autoType;
    }

    // 确定筛选点击事件
    public void filterOKOnClick()
    {
        // Stores each item's current child under mSaveKeyHeader + the item's postKey: the itemKey
        // for "autoType" children, the key for all others. Items without a current child keep
        // whatever was stored before.
        for (int j = 0; j < mItemList.size(); j++) {
            if(mItemList.get(j).getCurChild() != null)
            {
                if(mItemList.get(j).getCurChild().getPostKey().equals("autoType")){
                    CommonBase.setValueInPrefences(mAttachView,mSaveKeyHeader + mItemList.get(j).getPostKey(), mItemList.get(j).getCurChild().getItemKey());
                }else {
                    CommonBase.setValueInPrefences(mAttachView,mSaveKeyHeader + mItemList.get(j).getPostKey(), mItemList.get(j).getCurChild().getKey());
                }
            }
        }
        // The panel is removed before the callback, so the handler runs with the panel closed and
        // can read getFilterParams.
        close();
        if(this.mFilterHandler != null)
            this.mFilterHandler.onFilterOK();
    }

    /**
     * Runs on each open: drops every item's current child and picks it again from preferences with
     * the same rule as setItemList, so right-list clicks not confirmed with OK are lost when the
     * panel reopens. Unlike setItemList it leaves the left selection and single-view flag alone.
     */
    private void readFilterSetting(){
        for (int j = 0; j < mItemList.size(); j++) {
            String strSaveValue = CommonBase.getValueStringInPrefences(mAttachView,mSaveKeyHeader + mItemList.get(j).getPostKey());
            List<JYHFilterMenuItem> mChildList = mItemList.get(j).getChilds();

            if(mItemList.get(j).getCurChild() != null)
            {
                mItemList.get(j).getCurChild().setSelected(false);
                mItemList.get(j).setCurChild(null);
            }
            if(mChildList != null && mChildList.size() > 0 )
            {
                JYHFilterMenuItem tmpCurChild = null;
                for (int i = 0; i < mChildList.size(); i++) {
                    if(mChildList.get(i).getItemType() == 0)
                    {
                        if(tmpCurChild == null)
                            tmpCurChild = mChildList.get(i);
                        if(TextUtils.isEmpty(strSaveValue))
                        {
                            tmpCurChild = mChildList.get(i);
                            break;
                        }
                        else if(strSaveValue.equalsIgnoreCase(mChildList.get(i).getKey()))
                        {
                            tmpCurChild = mChildList.get(i);
                            break;
                        }
                    }
                }
                mItemList.get(j).setCurChild(tmpCurChild);
                if(tmpCurChild != null)
                    tmpCurChild.setSelected(true);
            }
        }
        if(!mIsSingleView) {
            this.listViewRight.setAdapter(this.adapterRight);
            searchHttpData();
        }
        this.listViewLeft.setAdapter(this.adapterLeft);
    }

    // 清除筛选条件
    public void clearFilterSettting()
    {
        if(mItemList != null){
            for (int j = 0; j < mItemList.size(); j++) {
                JYHFilterMenuItem tmpCurChild = mItemList.get(j).getCurChild();
                if(tmpCurChild != null)
                    tmpCurChild.setSelected(false);

                List<JYHFilterMenuItem> mChildList = mItemList.get(j).getChilds();
                for (int i = 0; mChildList != null && i < mChildList.size(); i++) {
                    if(mChildList.get(i).getItemType() == 0)
                    {
                        tmpCurChild = mChildList.get(i);
                        break;
                    }
                }
                mItemList.get(j).setCurChild(tmpCurChild);
                if(tmpCurChild != null)
                    tmpCurChild.setSelected(true);
            }
            if(!mIsSingleView) {
                this.listViewRight.setAdapter(this.adapterRight);
                searchHttpData();
            }
            this.listViewLeft.setAdapter(this.adapterLeft);
        }
    }

    /**
     * Reloads saved settings, then adds mViewRoot to android.R.id.content with a top margin of the
     * navigation bar plus statusBarHeight: at density 3 that is 44 × 3 = 132 px plus
     * statusBarHeight. A second open without close makes addView throw, as mViewRoot already has a
     * parent; toggle avoids this through mIsOpen.
     */
    public void open()
    {
        mIsOpen = true;
        readFilterSetting();

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
        // Place the menu below the navigation bar and the status bar
        layoutParams.setMargins(0, CommonBase.dipToPx(mAttachView, Size_NavBar_Height) + statusBarHeight, 0, 0);

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mViewRoot.setLayoutParams(layoutParams);
        final View viewgroup = getActivityContentView();
        ((ViewGroup) viewgroup).addView(mViewRoot,layoutParams);
    }
    /**
     * Detaches the panel from the content frame; the view tree is kept and reused by the next
     * open.
     */
    public void close(){
        ((ViewGroup) getActivityContentView()).removeView(mViewRoot);
        mIsOpen = false;
    }
    public void toggle(){
        if(mIsOpen)
            close();
        else
            open();
    }

    /**
     * Parameters for a full-screen TYPE_PHONE window at the top-left that takes no focus and lets
     * touches outside it pass on; the format given to the constructor is replaced by the
     * assignment that follows.
     */
    public static WindowManager.LayoutParams getDefaultSystemWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.format = 1;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Height of the window's visible display frame, which leaves out areas covered by system bars;
     * mViewRoot must belong to an Activity.
     */
    private int getActionViewHeight()
    {
        Rect r = new Rect();
        View v = getActivityContentView();
        v.getWindowVisibleDisplayFrame(r);
        return r.height();
    }
    /**
     * Resolves the Activity through mViewRoot's context and returns its content frame; a
     * non-Activity context becomes a ClassCastException with its own message.
     */
    public View getActivityContentView() {
        try {
            return ((Activity) mViewRoot.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (ClassCastException e) {
            throw new ClassCastException("Please provide an Activity context for this FloatingActionMenu.");
        }
    }



    /**
     * View tree: mViewRoot (dim overlay) holds mLayoutRoot, which stacks mLayoutTop with the two
     * lists, a 1 px divider, the 40 dp button bar, a 21 dp bottom image and a 100 dp tap area that
     * closes the panel. The OK button holds the title, spinner and count label; Clear holds one
     * label.
     */
    private void initViewRoot()
    {
        Context mContext = mAttachView;
        mViewRoot = new LinearLayout(mContext);
        mViewRoot.setOrientation(LinearLayout.VERTICAL);
        mViewRoot.setDescendantFocusability(LinearLayout.FOCUS_AFTER_DESCENDANTS);
        mViewRoot.setBackgroundColor(Color_Backgournd);
        // Returning true consumes every touch that reaches the overlay, so taps on the dimmed area
        // below the panel never reach the Activity and do not close it; only the 100 dp area
        // closes it.
        mViewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        LinearLayout mLayoutRoot = new LinearLayout(mContext);
        mLayoutRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mLayoutRootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewRoot.addView(mLayoutRoot,mLayoutRootParams);
        LinearLayout mLayoutTop = new LinearLayout(mContext);
        mLayoutTop.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutTop.setBackgroundColor(Color_Background_Button);
        LinearLayout.LayoutParams mLayoutTopParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutTopParams.weight = 1;
        mLayoutRoot.addView(mLayoutTop, mLayoutTopParams);
        ImageView imageDivider = new ImageView(mContext);
        imageDivider.setBackgroundResource(R.color.listviewdividercolor);
        LinearLayout.LayoutParams mImageDividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mLayoutRoot.addView(imageDivider, mImageDividerParams);
        mLayoutMid = new LinearLayout(mContext);
        mLayoutMid.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutMid.setGravity(Gravity.CENTER_VERTICAL);
        mLayoutMid.setBackgroundColor(Color_Background_Button);
        LinearLayout.LayoutParams mLayoutMidParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonBase.dipToPx(mContext,Size_Button_Height));
        mLayoutRoot.addView(mLayoutMid, mLayoutMidParams);
        ImageView mImageViewBottom = new ImageView(mContext);
        mImageViewBottom.setImageResource(R.drawable.filtermenu_bottom);
        mImageViewBottom.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams mImageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonBase.dipToPx(mContext, 21));
        mLayoutRoot.addView(mImageViewBottom, mImageViewParams);
        LinearLayout mLayoutBottom = new LinearLayout(mContext);
        mLayoutBottom.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mLayoutBottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonBase.dipToPx(mContext,Size_Bottom));
        mLayoutBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mLayoutRoot.addView(mLayoutBottom, mLayoutBottomParams);
        // mLayoutTop
        listViewLeft = new PinnedSectionListView(mContext);
        listViewLeft.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
        listViewLeft.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        LinearLayout.LayoutParams mListViewLeftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both lists are MATCH_PARENT wide, so LinearLayout shares the negative leftover by
        // weight: at 500 px each measures 500, the excess is -500, the left list gets 500 - 300 =
        // 200 and the right 500 - 200 = 300.
        mListViewLeftParams.weight = 3;
        mLayoutTop.addView(listViewLeft, mListViewLeftParams);
        listViewRight = new PinnedSectionListView(mContext);
        LinearLayout.LayoutParams mListViewRightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListViewRightParams.weight = 2;
        mLayoutTop.addView(listViewRight, mListViewRightParams);

        // mLayoutMid
        LinearLayout mLayoutButtonOK = new LinearLayout(mContext);
        mLayoutButtonOK.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutButtonOK.setGravity(Gravity.CENTER);
        mLayoutButtonOK.setFocusable(true);
        StateListDrawable drawable=new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.WHITE));
        drawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(Color.TRANSPARENT));  //触摸离开时判断是否被选中，不进行设置，保持透明即可
        mLayoutButtonOK.setBackgroundDrawable(drawable);
        mLayoutButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOKOnClick();
            }
        });
        LinearLayout.LayoutParams mLayoutButtonLeftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Same weight rule as the lists: with MATCH_PARENT widths, OK at weight 1 ends up about
        // two thirds of the bar and Clear at weight 2 about one third.
        mLayoutButtonLeftParams.weight = 1;
        mLayoutMid.addView(mLayoutButtonOK, mLayoutButtonLeftParams);
        ImageView imageDivider1 = new ImageView(mContext);
        imageDivider1.setBackgroundResource(R.color.listviewdividercolor);
        // The divider is 6 dp shorter than the 40 dp bar.
        LinearLayout.LayoutParams mImageDividerParams1 = new LinearLayout.LayoutParams(1, CommonBase.dipToPx(mContext,Size_Button_Height)-CommonBase.dipToPx(mContext,6));
        mLayoutMid.addView(imageDivider1, mImageDividerParams1);
        LinearLayout mLayoutButtonClear = new LinearLayout(mContext);
        mLayoutButtonClear.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutButtonClear.setGravity(Gravity.CENTER);
        mLayoutButtonClear.setFocusable(true);
        StateListDrawable drawable1=new StateListDrawable();
        drawable1.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.WHITE));
        drawable1.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(Color.TRANSPARENT));  //触摸离开时判断是否被选中，不进行设置，保持透明即可
        mLayoutButtonClear.setBackgroundDrawable(drawable1);
        LinearLayout.LayoutParams mLayoutButtonRightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutButtonRightParams.weight = 2;
        mLayoutButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilterSettting();
            }
        });
        mLayoutMid.addView(mLayoutButtonClear, mLayoutButtonRightParams);

        // Button Left

        LinearLayout mLayoutButtonLeftMid = new LinearLayout(mContext);
        mLayoutButtonLeftMid.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutButtonLeftMid.setGravity(Gravity.CENTER_VERTICAL);
        // 100 dp minimum keeps the OK title, spinner and count together with room for the count
        // text.
        mLayoutButtonLeftMid.setMinimumWidth(CommonBase.dipToPx(mContext,Size_Button_Left_MinWidth));
        LinearLayout.LayoutParams mLayoutButtonLeftMidParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutButtonOK.addView(mLayoutButtonLeftMid,mLayoutButtonLeftMidParams);
        TextView mTextViewOK = new TextView(mContext);
        mTextViewOK.setTextColor(Color_Background_Cell_Press);
        mTextViewOK.setTextSize(TypedValue.COMPLEX_UNIT_DIP,FontSize_Big);
        mTextViewOK.setText(R.string.jyhfiltermenu_button_ok_tilte);
        LinearLayout.LayoutParams mTextViewOKParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutButtonLeftMid.addView(mTextViewOK,mTextViewOKParams);
        // Adjusting ProgressBar.
        mProgressBar = new ProgressBar(mContext);
        // Square spinner a third of the button height; at density 2 that is 80 / 3 = 26 px by
        // integer division.
        LinearLayout.LayoutParams mProgressBarParams = new LinearLayout.LayoutParams(
                CommonBase.dipToPx(mContext,Size_Button_Height)/3,
                CommonBase.dipToPx(mContext, Size_Button_Height)/3);
        mLayoutButtonLeftMid.addView(mProgressBar,mProgressBarParams);
        mTextViewNum = new TextView(mContext);
        mTextViewNum.setTextColor(Color_Text_Tip);
        mTextViewNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,FontSize_Small);
        // Starts with the raw format resource; searchHttpData replaces it once a count comes back.
        mTextViewNum.setText(R.string.jyhfiltermenu_carnum_tip);
        LinearLayout.LayoutParams mTextViewNumParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutButtonLeftMid.addView(mTextViewNum,mTextViewNumParams);
        TextView mTextViewClear = new TextView(mContext);
        mTextViewClear.setTextColor(Color_Background_Cell_Press);
        mTextViewClear.setTextSize(TypedValue.COMPLEX_UNIT_DIP,FontSize_Middle);
        mTextViewClear.setText(R.string.jyhfiltermenu_button_clear_tilte);
        LinearLayout.LayoutParams mTextViewClearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutButtonClear.addView(mTextViewClear, mTextViewClearParams);
        StateListDrawable drawable2=new StateListDrawable();
        drawable2.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color_Background_Cell_Press));
        drawable2.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color_Background_Cell_Selected));
        // Initial selector; setItemList replaces it for the mode that is chosen.
        listViewLeft.setSelector(drawable2);
        listViewLeft.setOnItemClickListener(this.listViewLeftClick);

        // Both adapters return a count of 0 while their lists are null, so binding before
        // setItemList is allowed.
        listViewLeft.setAdapter(this.adapterLeft);
        listViewRight.setOnItemClickListener(this.listViewRightClick);
        listViewRight.setOnItemSelectedListener(listViewRightSelected);
        listViewRight.setAdapter(adapterRight);

    }
    /**
     * Marks the clicked left row selected and all others unselected, redrawing each affected row
     * by passing its existing child view back to getView so it rebinds in place. A row scrolled
     * off screen has no child, and getView then builds a detached view that is dropped.
     */
    private AdapterView.OnItemClickListener listViewLeftClick = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Log.e("FilterMenu", "OnItemClickListener Postion:"+String.valueOf(position));
            for (int i = 0; i < mItemList.size(); i++) {
                if(i == position)
                {
                    mItemList.get(i).setSelected(true);
                    View selectItem = parent.getChildAt(position -parent.getFirstVisiblePosition());
                    ((Adapter)parent.getAdapter()).getView(position, selectItem, parent);
                }
                else
                {
                    if(mItemList.get(i).isSelected())
                    {
                        mItemList.get(i).setSelected(false);
                        View selectItem = parent.getChildAt(i -parent.getFirstVisiblePosition());
                        ((Adapter)parent.getAdapter()).getView(i, selectItem, parent);
                    }
                }
            }
            // Single view ends at the first click and reports onFilterOK without going through
            // filterOKOnClick, so nothing is written to preferences.
            if(mIsSingleView)
            {
                close();
                if(mFilterHandler != null)
                    mFilterHandler.onFilterOK();
            }
            else
            {
                // In two columns the left index is stored right away, not on OK, and the right
                // list switches to this item's children.
                mCurSelectItem = mItemList.get(position);
                CommonBase.setValueInPrefences(mAttachView,mSaveKeyHeader + Key_SaveCurItemIndex, position);
                mChildItemList = mItemList.get(position).getChilds();
                listViewRight.setAdapter(adapterRight);
            }
        }};
    /**
     * Row type equals itemType: type 1 rows are pinned headers and cannot be clicked, type 0 rows
     * are filters. getItem and getItemId are not used here, so they return null and 0.
     */
    private PinnedSectionListView.PinnedSectionListAdapter adapterLeft=new PinnedSectionListView.PinnedSectionListAdapter(){

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mItemList.get(position).getItemType() == 0;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        @Override
        public int getItemViewType(int position) {
            return mItemList.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mItemList == null?0:mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Creates a group or main cell only when no view is recycled; the pinned type split keeps
        // recycled views of the same cell class. Selected rows get a white background, others a
        // transparent one.
        @Override
        public View getView(int postion, View convertView,
                            ViewGroup parent) {
            if(convertView == null)
            {
                if(mItemList.get(postion).getItemType() == 1)
                    convertView = new JYHFilterMenuCellGroup(mAttachView);
                else
                    convertView = new JYHFilterMenuCellMain(mAttachView);
            }
            ((JYHFilterMenuCellBase)convertView).setCellData(mItemList.get(postion), mIsSingleView);
            if(mItemList.get(postion).isSelected())
                convertView.setBackgroundColor(0xFFFFFFFF);
            else
                convertView.setBackgroundColor(0);
            return convertView;
        }
    };

    /**
     * Makes the clicked child the current child of mCurSelectItem and marks only it selected.
     * isRefreshData is true only if that child was not already selected, so a repeated click on
     * the same row sends no requests.
     */
    private AdapterView.OnItemClickListener listViewRightClick = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.e("FilterMenu", "OnItemClickListener Postion:"+String.valueOf(position));

            mCurSelectItem.setCurChild(mChildItemList.get(position));
            boolean isRefreshData = false;
            for (int i = 0; i < mChildItemList.size(); i++) {
                if(i == position)
                {
                    if(!mChildItemList.get(i).isSelected()) {
                        isRefreshData = true;
                    }
                    mChildItemList.get(i).setSelected(true);
                    View selectItem = parent.getChildAt(position -parent.getFirstVisiblePosition());
                    ((Adapter)parent.getAdapter()).getView(position, selectItem, parent);
                }
                else
                {
                    if(mChildItemList.get(i).isSelected())
                    {
                        mChildItemList.get(i).setSelected(false);
                        View selectItem = parent.getChildAt(i -parent.getFirstVisiblePosition());
                        ((Adapter)parent.getAdapter()).getView(i, selectItem, parent);
                    }
                }
            }
            View selectItem = parent.getChildAt(position -parent.getFirstVisiblePosition());
            ((Adapter)parent.getAdapter()).getView(position, selectItem, parent);
            // The left row of mCurSelectItem is rebound too, so its cell gets the new current
            // child through setCellData.
            for (int i = 0; i < mItemList.size(); i++) {
                if(mItemList.get(i).equals(mCurSelectItem))
                {
                    selectItem = JYHFilterMenuView.this.listViewLeft.getChildAt(i -JYHFilterMenuView.this.listViewLeft.getFirstVisiblePosition());
                    JYHFilterMenuView.this.listViewLeft.getAdapter().getView(i, selectItem, JYHFilterMenuView.this.listViewLeft);
                }
            }
            // Reload the detail list when a different child is chosen
            if (isRefreshData) {
                // On success, the right list becomes the parent's own children followed by the
                // fetched subList; starting from getChilds each time means earlier fetched rows
                // are replaced, not piled up.
                details_right = new HttpJsonDomain(mAttachView,
                        new HttpJsonDomainListener() {
                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                            }

                            @Override
                            public void onFinish(boolean success, HttpJsonDomain domain) {
                                if (details_right.getResult() == 0) {
                                    List<JYHFilterMenuItem> tempChildItemList = new ArrayList<JYHFilterMenuItem>(mCurSelectItem.getChilds());
                                    tempChildItemList.addAll(details_right.getBeanObject(JYHFilterMenuItem.class).getSubList());
                                    mChildItemList = tempChildItemList;
                                    listViewRight.setAdapter(adapterRight);
                                }
                            }
                        });
                // Detail requests get the base params plus only the "supplyTypeKey" selections.
                SearchBean searchBean = new SearchBean();
                Iterator<Map.Entry<String,String>> iter = mParamsBase.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String,String> entry = iter.next();
                    searchBean.addExp(entry.getKey(),entry.getValue());
                }
                for (int i = 0; i < mItemList.size(); i++) {
                    if(mItemList.get(i).getCurChild() != null){
                        if (mItemList.get(i).getCurChild().getPostKey().equals("supplyTypeKey")) {
                            searchBean.addExp(mItemList.get(i).getCurChild().getPostKey(), mItemList.get(i).getCurChild().getItemKey());
                        }
                    }
                }

                // Detail rows are fetched only for a child whose refresh is "1"; the count is
                // refreshed on every changed choice.
                if (mChildItemList.get(position).getRefresh() != null && mChildItemList.get(position).getRefresh().equals("1")) {
                    details_right.postData(mFilterDetailsUrl, searchBean);
                }
                searchHttpData();
            }
        }
    };


    private AdapterView.OnItemSelectedListener listViewRightSelected = new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
                                   long arg3) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private List<JYHFilterMenuItem> mOdlChildItemList = new ArrayList<JYHFilterMenuItem>();
    /**
     * Same row types as the left adapter, but type 0 rows use detail cells. isEmpty is always
     * false and observers are not kept, so notifyDataSetChanged would not reach the list; the
     * class rebinds with setAdapter.
     */
    private PinnedSectionListView.PinnedSectionListAdapter adapterRight=new PinnedSectionListView.PinnedSectionListAdapter(){

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mChildItemList.get(position).getItemType() == 0;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        @Override
        public int getItemViewType(int position) {
            return mChildItemList.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mChildItemList == null?0:mChildItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        // The selected child's title is drawn in Color_Text_List_Select and all other titles in
        // Color_Text_List, set on every bind since recycled cells keep their old color.
        @Override
        public View getView(int postion, View convertView,
                            ViewGroup parent) {
            if(convertView == null)
            {
                if(mChildItemList.get(postion).getItemType() == 1)
                    convertView = new JYHFilterMenuCellGroup(mAttachView);
                else
                    convertView = new JYHFilterMenuCellDetail(mAttachView);
            }
            ((JYHFilterMenuCellBase)convertView).setCellData(mChildItemList.get(postion), mIsSingleView);
            if(mChildItemList.get(postion).isSelected())
                ((JYHFilterMenuCellBase) convertView).getTextViewTitle().setTextColor(Color_Text_List_Select);
            else
                ((JYHFilterMenuCellBase) convertView).getTextViewTitle().setTextColor(Color_Text_List);
            return convertView;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }


    };

}
