/*
 * Lets a user edit an agent's copy of a car listing. It loads the listing from the server, shows
 * each field as a row next to the supply's own value, lets the editable rows be changed through
 * dialogs or child activities, and posts the result back. Every row lives in cellListSource in a
 * fixed order. createVisibleCellList copies the rows whose isVisible is set into cellList, and the
 * adapter and the click listener both index cellList by position. getDetails feeds
 * refreshHttpData, which fills the rows and recomputes visibility; details feeds
 * postHttpDataFinish once postFormData has sent the visible rows.
 */
package com.briririx.takeauto.CarManager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.model.DBCarTypeOfCommon;
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;
import com.briririx.takeauto.jsonbean.BeanCarSourceItem;
import com.briririx.takeauto.jsonbean.BeanCityCodeItem;
import com.briririx.takeauto.jsonbean.BeanPriceTypeItem;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A form screen built on BaseFormActivity. It overrides the searchHttpData and refreshHttpData
 * hooks for loading and keeps all form state in CellValue rows rather than in views. Because views
 * are recycled by the list, every displayed value must be written back into a row's cellValue
 * before calling notifyDataSetChanged.
 */
public class EditAgentCarActivity extends BaseFormActivity
{
    /**
     * The Key_car item.
     */
    public final static String Key_CarItem = "carItemKey";

    /**
     * Row kinds. Each name ending in Src shows the supply's value and is read-only. Its partner
     * without the suffix holds the agent's editable value, and Group is a section separator. The
     * enum's order has no effect on the screen; display order comes from createCellList.
     */
    private enum CellType {
        CarSource,
        CarType,
        CarTypeSrc,
        CarBrand,
        CarZoneSrc,
        CarZone,
        CarColor,
        CarInteriorColor,
        CarPriceSrc,
        CarPrice,
        CarVIM,
        CarSettingSrc,
        CarSetting,
        CarProceduresSrc,
        CarProcedures,
        CarArrivalTime,
        CarArrivalTimeSrc,
        CarPhotoSrc,
        CarPhoto,
        CarMemoSrc,
        CarMemo,
        Group
    }

    /**
     * One form row. cellValue's runtime type depends on cellType: BeanCarSourceItem for CarSource,
     * DBCarTypeOfCommon for CarBrand, BeanCityCodeItem for the zone rows, BeanPriceTypeItem for
     * the price rows, a list of path or URL strings for the photo rows, an Integer for the type
     * rows, and a String elsewhere. A null cellValue means the row is empty, and getView renders
     * that state per type.
     */
    private class CellValue implements Serializable{
        private static final long serialVersionUID = 1L;
        public CellType cellType;
        /**
         * String resource id of the row title. getView treats 0 as no title, which is how Group
         * rows, built with the one-argument constructor, get a blank header.
         */
        public int cellTitle;
        /**
         * Request parameter name. postFormData only sends rows whose postKey is non-empty and
         * whose cellValue is non-null, so a row built without one is never posted directly.
         */
        public String postKey;
        public Object cellValue;
        /**
         * Read only by createVisibleCellList. Changing it has no effect on screen until that
         * method runs and the adapter is notified.
         */
        public boolean isVisible;
        /**
         * Title resource passed to the edit dialog in showDefaultDialog; it stays 0 unless
         * createCellList assigns it.
         */
        public int editTitle;
        public String editHint;
        /**
         * Keyboard type handed to the edit dialog. For example, CarPrice uses number plus decimal
         * so a value like 12.5 can be typed.
         */
        public int inputType;

        public void setVisible(boolean visible) {
            this.isVisible = visible;
        }

        /**
         * Starts visible with plain-text input; used for Group rows, which need neither title nor
         * postKey.
         */
        public CellValue(CellType CType){
            this.cellType = CType;
            this.isVisible = true;
            this.inputType = InputType.TYPE_CLASS_TEXT;
        }

        public CellValue(CellType CType, int cellTitle){
            this.cellType = CType;
            this.cellTitle = cellTitle;
            this.isVisible = true;
            this.inputType = InputType.TYPE_CLASS_TEXT;
        }

        /**
         * Only rows built with this constructor get a postKey, and so only these rows can be
         * included by postFormData's loop.
         */
        public CellValue(CellType CType, int cellTitle, String postKey){
            this.cellType = CType;
            this.cellTitle = cellTitle;
            this.postKey = postKey;
            this.isVisible = true;
            this.inputType = InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Set in onCreate before the adapter is attached, because getView inflates every row layout
     * through it.
     */
    private LayoutInflater mInflater;

    private PinnedSectionListView listView;
    /**
     * Rows currently on screen, a filtered view of cellListSource. ListView positions index this
     * list, so a position must never be used against cellListSource.
     */
    private List<CellValue> cellList = new ArrayList<CellValue>();
    /**
     * Master list holding every row whether visible or not. getCellListItem searches it, and
     * resetCellListValue clears values by index into it, so its order is part of the contract.
     */
    private List<CellValue> cellListSource = new ArrayList<CellValue>();

    /**
     * Two request channels: details sends the update and ends in postHttpDataFinish; getDetails
     * loads the listing and ends in refreshHttpData.
     */
    private HttpJsonDomain details,getDetails;

    /**
     * Starts as the object from the intent and is replaced by the server's copy in
     * refreshHttpData. Its key and supplyKey are sent with every update.
     */
    private BeanCarInfoDetails mCarInfo;

    /*
     * List Item Click Listener
     */
    private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
            // position comes from cellList, so it only counts visible rows. Read-only rows,
            // including all Src rows, CarSource, CarBrand, the colours, VIN and Group, fall into
            // the first case and ignore the tap.
            final CellValue curCellValue = cellList.get(position);
            switch(curCellValue.cellType){
                case CarSource:
                case CarTypeSrc:
                case CarBrand:
                case CarZoneSrc:
                case CarColor:
                case CarInteriorColor:
                case CarPriceSrc:
                case CarVIM:
                case CarSettingSrc:
                case CarProceduresSrc:
                case CarArrivalTimeSrc:
                case CarPhotoSrc:
                case CarMemoSrc:
                case Group:
                    break;
                // Photo row: one option empties the agent's photo list; the other opens the photo
                // editor with request code 600, whose result onActivityResult stores back into
                // this row.
                case CarPhoto:{
                    CustomButtonListDialog.Builder Dinfo = new CustomButtonListDialog.Builder(EditAgentCarActivity.this);
                    Dinfo.setTitle(R.string.editagent_message_tip);
                    Dinfo.addButtonList(R.string.editagent_carphoto_empty_tip,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curCellValue.cellValue = null;
                            listAdpter.notifyDataSetChanged();
                        }
                    });
                    Dinfo.addButtonList(R.string.editagent_message_custom_tip,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EditAgentCarActivity.this,CarPhotoActivity.class);
                            // Seeds the editor with the agent's own photos if any; otherwise it
                            // uses the supply's photos as the starting set. With neither, the
                            // editor starts with no imageListKey extra.
                            if(curCellValue.cellValue != null) {
                                intent.putStringArrayListExtra("imageListKey",(ArrayList<String>) curCellValue.cellValue);
                            }
                            else if(getCellListItem(CellType.CarPhotoSrc).cellValue != null) {
                                intent.putStringArrayListExtra("imageListKey",(ArrayList<String>) getCellListItem(CellType.CarPhotoSrc).cellValue);
                            }
                            startActivityForResult(intent, 600);
                        }
                    });
                    Dinfo.setPositiveButton(R.string.dialog_button_cancel, null);
                    Dinfo.create().show();
                    break;
                }
                // Reached by CarType, CarZone, CarPrice, CarSetting, CarProcedures, CarArrivalTime
                // and CarMemo. The first option clears the value; the second picks an editor that
                // depends on the row.
                default:{
                    CustomButtonListDialog.Builder Dinfo = new CustomButtonListDialog.Builder(EditAgentCarActivity.this);
                    Dinfo.setTitle(R.string.editagent_message_tip);
                    Dinfo.addButtonList(R.string.editagent_message_usersrc_tip, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            curCellValue.cellValue = null;
                            if(curCellValue.cellType != CellType.CarPhoto){
                                //局部刷新
                                View v12 = listView.getChildAt(position - listView.getFirstVisiblePosition());
                                listView.getAdapter().getView(position, v12, listView);
                            }else
                                listAdpter.notifyDataSetChanged();
                        }
                    });
                    Dinfo.addButtonList(R.string.editagent_message_custom_tip,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The CarType and CarPrice branches below dereference this, so they
                            // depend on refreshHttpData having already put a BeanCarSourceItem
                            // into the CarSource row.
                            BeanCarSourceItem carSource = (BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue;
                            switch(curCellValue.cellType){
                                case CarType:{
                                    // The type dialog only opens when the supply's futures flag is
                                    // 1; with any other value the tap does nothing, leaving the
                                    // type fixed.
                                    if(carSource.getFutures() == 1)
                                        showCarTypeDialog(curCellValue);
                                    break;
                                }
                                case CarZone:{
                                    // Request 500. onActivityResult stores the serializable extra
                                    // returned under resultKey as this row's BeanCityCodeItem.
                                    Intent intent = new Intent(EditAgentCarActivity.this,CitySelectedActivity.class);
                                    startActivityForResult(intent, 500);
                                    break;
                                }
                                case CarPrice: {
                                    // Supply areaType 0 or 1 opens PriceTypeEditActivity (request
                                    // 700, result under Key_ResultPriceType); any other areaType
                                    // falls back to a plain numeric edit dialog. The return leaves
                                    // the click handler, which here has the same effect as a
                                    // break.
                                    switch (((BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue).getAreaType()) {
                                        case 0:
                                        case 1: {
                                            Intent intent = new Intent(EditAgentCarActivity.this, PriceTypeEditActivity.class);
                                            startActivityForResult(intent, 700);
                                            return;
                                        }
                                        default:
                                            showDefaultDialog(curCellValue);
                                    }
                                    break;
                                }
                                case CarProcedures:
                                    showCarProceduresDialog(curCellValue);
                                    break;
                                case CarPhoto:{
                                    Intent intent = new Intent(EditAgentCarActivity.this, CarPhotoActivity.class);
                                    if (curCellValue.cellValue != null) {
                                        intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) curCellValue.cellValue);
                                    } else if (getCellListItem(CellType.CarPhotoSrc).cellValue != null) {
                                        intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) getCellListItem(CellType.CarPhotoSrc).cellValue);
                                    }
                                    startActivityForResult(intent, 600);
                                    break;
                                }
                                default:
                                    showDefaultDialog(curCellValue);
                            }
                        }
                    });
                    Dinfo.setPositiveButton(R.string.dialog_button_cancel, null);
                    Dinfo.create().show();
                    break;
                }
            }
        }
    };

    /*
     * Page listview PinnedSectionListAdapter
     *
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter(){
        // Must match the range of getItemViewType, which returns 0 to 3, so ListView keeps a
        // separate recycle pool for each layout.
        @Override
        public int getViewTypeCount(){
            return 4;
        }

        @Override
        public int getItemViewType(int position){
            //0:普通条目  1:组条目 2:带图片的条目(比普通条目多一个图片展示) 3:备注条目(左文，右内容，右内容可以有多行)
            int returnValue = 0;
            // The view type has to follow the same rule getView uses to inflate. A photo row with
            // a null value is type 0 and uses the title-value layout, and with a list it is type 2
            // and uses the images layout. If the two rules diverge, a recycled view of the wrong
            // layout would be handed to getView.
            switch (cellList.get(position).cellType){
                case CarPhoto:
                case CarPhotoSrc:
                    if(cellList.get(position).cellValue != null)
                        returnValue = 2;
                    break;
                case CarMemoSrc:
                case CarMemo:
                    returnValue = 3;
                    break;
                case Group:
                    returnValue = 1;
                    break;
            }
            return returnValue;
        }

        @Override
        public int getCount(){
            return cellList.size();
        }

        @Override
        public Object getItem (int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup){
            final CellValue cellValue = cellList.get(position);
            // Inflation happens only when ListView has no recycled view of this item's type. A
            // reused view keeps whatever the previous binding set, so every branch below has to
            // reset visibility and text itself.
            if(convertView == null){
                switch (cellValue.cellType){
                    case CarPhoto:
                    {
                        // Empty photo row: the title-value layout, matching view type 0. With
                        // photos it uses the images layout, matching view type 2.
                        if (cellList.get(position).cellValue == null) {
                            //空状态
                            convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                        }else{
                            //图片样式(CarPhoto或CarPhotoSrc是同样样式)
                            convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
                        }
                        break;
                    }
                    case CarPhotoSrc: {
                        //图片样式(CarPhoto或CarPhotoSrc是同样样式)
                        if (cellList.get(position).cellValue == null)
                            convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                        else
                            convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
                        break;
                    }
                    case CarMemoSrc:
                    case CarMemo:{
                        //备注样式
                        convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
                        break;
                    }
                    case Group: {
                        convertView = mInflater.inflate(R.layout.layout_cell_group, null);
                        break;
                    }
                    default: {
                        convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
                        break;
                    }
                }
            }
            //设置共同内容。
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            // Every row layout, including the group layout, must contain textViewTitle, since the
            // result is used without a null check.
            if(cellValue.cellTitle == 0)
                textViewTitle.setText("");
            else
                textViewTitle.setText(cellValue.cellTitle);

            TextView textViewDetails;

            //根据不同条目类型，设置不同内容
            switch (cellList.get(position).cellType){
                case CarPhotoSrc:
                case CarPhoto:{
                    // Empty photo row uses the title-value layout. The state text is hidden, and
                    // CarPhoto also hides the image and shows the empty-photo tip, while
                    // CarPhotoSrc shows blank text.
                    if(cellList.get(position).cellValue == null) {
                        textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                        ((TextView) convertView.findViewById(R.id.textViewState)).setVisibility(View.GONE);
                        if(cellList.get(position).cellType == CellType.CarPhoto){
                            ((ImageView) convertView.findViewById(R.id.imageView)).setVisibility(View.GONE);
                            textViewDetails.setText(R.string.editagent_message_photoempty_tip);
                        }else if(cellList.get(position).cellType == CellType.CarPhotoSrc){
                            textViewDetails.setText("");
                        }
                    }else{
                        ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                        ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                        ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
                        ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);
                        // All four slots are hidden first so a recycled view does not keep images
                        // from an earlier row. One slot is then shown per list entry, up to four;
                        // for example, a list of two URLs shows imageView1 and imageView2 and
                        // leaves the other two gone. Entries past the fourth are not shown, and
                        // the null checks tolerate a layout with fewer slots.
                        if(imageView1 != null)
                            imageView1.setVisibility(View.GONE);
                        if(imageView2 != null)
                            imageView2.setVisibility(View.GONE);
                        if(imageView3 != null)
                            imageView3.setVisibility(View.GONE);
                        if(imageView4 != null)
                            imageView4.setVisibility(View.GONE);

                        if(cellValue.cellValue != null){
                            List<String> imageList = (List<String>)cellValue.cellValue;
                            if(imageList.size() >= 1 && imageView1 != null){
                                imageView1.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(imageList.get(0), imageView1, getDefaultImageOptions(R.drawable.defaultpersonlogo));
                            }
                            if(imageList.size() >= 2 && imageView2 != null){
                                imageView2.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(imageList.get(1), imageView2, getDefaultImageOptions(R.drawable.defaultpersonlogo));
                            }
                            if(imageList.size() >= 3 && imageView3 != null){
                                imageView3.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(imageList.get(2), imageView3, getDefaultImageOptions(R.drawable.defaultpersonlogo));
                            }
                            if(imageList.size() >= 4 && imageView4 != null){
                                imageView4.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(imageList.get(3), imageView4, getDefaultImageOptions(R.drawable.defaultpersonlogo));
                            }
                        }
                    }
                    break;
                }
                case CarMemoSrc:
                case CarMemo:{
                    textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                    // Memo rows: an empty CarMemo shows the usersrc tip, while an empty CarMemoSrc
                    // stays blank.
                    if(!(cellValue.cellValue != null)){
                        textViewDetails.setText("");
                        if(cellList.get(position).cellType == CellType.CarMemo)
                            textViewDetails.setText(R.string.editagent_message_usersrc_tip);
                    }
                    else
                        textViewDetails.setText(cellValue.cellValue.toString());
                    break;
                }
                case Group:
                    break;
                default: {
                    // The state text and image are hidden on every bind because the price branch
                    // below turns the state text visible. Without this reset, a recycled price-row
                    // view would show the unit on other rows.
                    textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
                    TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);
                    textViewTip.setVisibility(View.GONE);
                    ((ImageView) convertView.findViewById(R.id.imageView)).setVisibility(View.GONE);
                    switch (cellList.get(position).cellType) {
                        case CarSource:
                            if (cellValue.cellValue == null) {
                                textViewDetails.setText("");
                            } else
                                textViewDetails.setText(((BeanCarSourceItem) cellValue.cellValue).getCnName());
                            break;
                        case CarType:
                        case CarTypeSrc: {
                            if (cellValue.cellValue == null) {
                                if (cellList.get(position).cellType == CellType.CarTypeSrc)
                                    textViewDetails.setText("");
                                else
                                    textViewDetails.setText(R.string.editagent_message_usersrc_tip);
                            } else {
                                // The type is stored as 0 or 1. Going through toString accepts an
                                // Integer or numeric text, so 0 shows the xianche title and any
                                // other number shows the qihuo title.
                                if (Integer.valueOf(cellValue.cellValue.toString()) == 0)
                                    textViewDetails.setText(R.string.releasenewcar_cartype_xianchetitle);
                                else
                                    textViewDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
                            }
                            break;
                        }
                        case CarBrand: {
                            if (cellValue.cellValue == null) {
                                textViewDetails.setText("");
                            } else {
                                // The brand text depends on the supply's areaType. For 0 or 1 it
                                // adds a second line with the model's price formatted through
                                // price_zhidao_text; other area types show the name only.
                                if (getCellListItem(CellType.CarSource).cellValue != null) {
                                    switch (((BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue).getAreaType()) {
                                        case 0:
                                        case 1:
                                            textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName()
                                                            + "\n" + String.format(getResources().getString(R.string.price_zhidao_text), ((DBCarTypeOfCommon) cellValue.cellValue).getPrice())
                                            );
                                            break;
                                        default:
                                            textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
                                    }
                                }
                            }
                            break;
                        }
                        case CarZone:
                        case CarZoneSrc: {
                            if (cellValue.cellValue == null) {
                                textViewDetails.setText("");
                                if (cellList.get(position).cellType == CellType.CarZone)
                                    textViewDetails.setText(R.string.editagent_message_usersrc_tip);
                            } else
                                textViewDetails.setText(((BeanCityCodeItem) cellValue.cellValue).getCnName());
                            break;
                        }
                        case CarPrice:
                        case CarPriceSrc: {
                            // Price rows show a red unit label beside the value, and priceType 1
                            // swaps it for the youhuidianshu unit. Types 1 and 2 share
                            // price_down_text, type 3 uses price_up_text, and any other type,
                            // including the 4 stored by showDefaultDialog, prints priceRel as a
                            // bare number.
                            textViewTip.setText(R.string.releasenewcar_price_unit);
                            textViewTip.setVisibility(View.VISIBLE);
                            textViewTip.setTextColor(getResources().getColor(R.color.red));
                            if (cellValue.cellValue == null) {
                                if (cellList.get(position).cellType == CellType.CarPrice)
                                    textViewDetails.setText(R.string.editagent_message_usersrc_tip);
                                else
                                    textViewDetails.setText("");
                            } else {
                                BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
                                switch (mPriceType.getPriceType()) {
                                    //打折
                                    case 1:
                                        textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text), mPriceType.getPriceRel()));
                                        textViewTip.setText(R.string.releasenewcar_price_youhuidianshu_unit);
                                        break;
                                    //减价
                                    case 2:
                                        textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text), mPriceType.getPriceRel()));
                                        break;
                                    //加价
                                    case 3:
                                        textViewDetails.setText(String.format(getResources().getString(R.string.price_up_text), mPriceType.getPriceRel()));
                                        break;
                                    default: {
                                        textViewDetails.setText(String.valueOf(mPriceType.getPriceRel()));
                                    }
                                }
                            }
                            break;
                        }
                        case CarSetting:
                        case CarProcedures:
                        case CarArrivalTime: {
                            // Empty editable rows of these kinds show the usersrc tip instead of
                            // blank text.
                            if (cellValue.cellValue == null) {
                                textViewDetails.setText(R.string.editagent_message_usersrc_tip);
                            } else {
                                textViewDetails.setText(cellValue.cellValue.toString());
                            }
                            break;
                        }
                        default: {
                            if (cellValue.cellValue == null) {
                                textViewDetails.setText("");
                            } else {
                                textViewDetails.setText(cellValue.cellValue.toString());
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            // The arrow appears only on rows that open an editor when tapped. INVISIBLE rather
            // than GONE keeps the row's width the same for read-only rows.
            ImageView imageViewMore = (ImageView)convertView.findViewById(R.id.imageViewMore);
            if(imageViewMore != null){
                switch(cellValue.cellType){
                    case CarType:
                    case CarZone:
                    case CarPrice:
                    case CarSetting:
                    case CarProcedures:
                    case CarArrivalTime:
                    case CarPhoto:
                    case CarMemo:{
                        imageViewMore.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:
                        imageViewMore.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the inflater and mCarInfo must be set before the list is attached and
        // the first load is started, because getView and searchHttpData use them.
        setContentView(R.layout.layout_pulllistviewactivity);
        mInflater = LayoutInflater.from(this);

        mCarInfo  = (BeanCarInfoDetails)getIntent().getSerializableExtra(Key_CarItem);

        setInitPullHeaderView();//设置下拉刷新

        setFormTitle(R.string.carmanager_updatedaili_formtitle);
        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();//默认左边按钮动作
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.carmanager_release_savetitle);

        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postFormData();
            }
        });

        // onFinish is passed to the UI thread before postHttpDataFinish runs, since that method
        // shows dialogs. The status argument is not used; the response is checked later with
        // checkHttpResponseStatus.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean status, HttpJsonDomain jsonDomain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        postHttpDataFinish();
                    }
                };
                runOnUiThread(runnable);
            }
        });

        // Same pattern for the load request: refreshHttpData touches the list and adapter, so it
        // runs through runOnUiThread.
        getDetails = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onFinish(boolean status, HttpJsonDomain jsonDomain) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(runnable);
            }
        });

        // Must run before setAdapter and before any getCellListItem call, because lookups search
        // cellListSource and the adapter's first count reads cellList.
        createCellList();

        listView = (PinnedSectionListView)findViewById(R.id.listView);
        listView.setCacheColorHint(0x00000000);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);
        setInitPullOfListView(listView);//设置下拉刷新控件
        // Posting delays the automatic refresh until the frame's queued work, such as its first
        // layout, has been processed.
        pullFrame.post(new Runnable() {
            @Override
            public void run() {
                pullFrame.autoRefresh();
            }
        });       //执行默认自动下拉刷新
    }

    @Override
    protected void searchHttpData(boolean isFirst){
        super.searchHttpData(isFirst);

        // Loads one agent listing identified by the user, the company and the listing key. The
        // response comes back through getDetails into refreshHttpData.
        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
        params.put("key", mCarInfo.getKey());
        getDetails.postData(URLManager.getURL(URLManager.URL_LoadAgent), params);
    }

    private void postFormData(){
        // The progress indicator shown here is hidden in postHttpDataFinish when the update
        // request finishes.
        ProgressShow(R.string.baseform_progress_waittip);

        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);

        // Walks cellList, not cellListSource, so values in hidden rows are not sent. A row is
        // included only with a non-empty postKey and a non-null value.
        for(int i=0;i<cellList.size(); i++)
        {
            if(!TextUtils.isEmpty(cellList.get(i).postKey) && cellList.get(i).cellValue != null) {
                switch(cellList.get(i).cellType){
                    case CarSource:{

                        BeanCarSourceItem carSource = ((BeanCarSourceItem) cellList.get(i).cellValue);
                        params.put(cellList.get(i).postKey, carSource.getKey());
                        break;
                    }
                    case CarBrand:{

                        // Sends the model name plus three ancestor keys by walking getParentItem
                        // three levels up, the same depth of chain that refreshHttpData builds. A
                        // guide price is added only for area types 0 and 1.
                        DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellList.get(i).cellValue;
                        params.put("autoType", carType.getCnName());
                        params.put("autoType3Key", carType.getParentItem().getKey());
                        params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
                        params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());

                        if(carType.getAreaType() == 0 || carType.getAreaType() == 1)
                            params.put("priceReference",carType.getPrice());
                        break;
                    }
                    case CarZone:
                    {
                        BeanCityCodeItem cityItem = (BeanCityCodeItem)cellList.get(i).cellValue;

                        params.put(cellList.get(i).postKey, cityItem.getKey());
                        break;
                    }
                    case CarPrice:
                    {
                        // Price goes out as two parameters, priceType and priceRel, instead of
                        // under the row's own postKey.
                        BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
                        params.put("priceType", priceType.getPriceType());
                        params.put("priceRel", priceType.getPriceRel());
                        break;
                    }
                    case CarPhoto:
                        try{
                            List<String> carPhoto = (List<String>)cellList.get(i).cellValue;

                            // Builds a JSON array as text, one object per photo: a path starting
                            // with http (any case) becomes {url:"<path>"}, and anything else
                            // becomes {contents:"<base64 of the file>"}. For example, one remote
                            // and one local photo give [{url:"…"},{contents:"…"}]. It is parsed
                            // with JSONArray so the parameter carries an array rather than a
                            // string.
                            StringBuilder valueBuilder = new StringBuilder();
                            valueBuilder.append("[");
                            for(int j=0;j<carPhoto.size();j++){
                                try{
                                    valueBuilder.append("{");
                                    if(carPhoto.get(j).substring(0,4).equalsIgnoreCase("http")){
                                        valueBuilder.append("url:\"");
                                        valueBuilder.append(carPhoto.get(j));
                                    }else{
                                        String fileBase64 = encodeBase64File(carPhoto.get(j));
                                        valueBuilder.append("contents:\"");
                                        valueBuilder.append(fileBase64);
                                    }
                                    valueBuilder.append("\"}");

                                    // A comma goes only between entries, so a list of three photos
                                    // gets exactly two commas.
                                    if(j+1 < carPhoto.size())
                                        valueBuilder.append(",");
                                }catch (Exception e){
                                    Log.e("File Base64 Error", e.toString());
                                }
                            }
                            valueBuilder.append("]");

                            JSONArray jsonArray = new JSONArray(valueBuilder.toString());
                            params.put(cellList.get(i).postKey, jsonArray);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Every other row is sent as its value's text. For example, the CarType
                        // Integer 1 becomes "1" under "type", and the memo string goes under
                        // "remark".
                        params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
                        break;
                }
            }
        }
        // Identity parameters are put after the loop, so they are present whatever rows were sent.
        // supplyKey comes from mCarInfo, which is the server copy once a load has finished.
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
        params.put("key", mCarInfo.getKey());
        params.put("supplyKey", mCarInfo.getSupplyKey());
        details.postData(URLManager.getURL(URLManager.URL_UpdateAgent), params);
    }

    @Override
    protected void refreshHttpData(){
        super.refreshHttpData();
        // Proceeds only if the load response passes the status check. The server's
        // BeanCarInfoDetails replaces mCarInfo, and a missing object or missing supply leaves all
        // rows untouched.
        if(checkHttpResponseStatus(getDetails)) {
            mCarInfo = getDetails.getBeanObject(BeanCarInfoDetails.class);
            if (mCarInfo == null || mCarInfo.getSupply() == null)
                return;
            //处理车商信息
            BeanCarSourceItem carSource = new BeanCarSourceItem();
            carSource.setKey(mCarInfo.getSupply().getSupplyTypeKey());
            carSource.setCnName(mCarInfo.getSupply().getSupplyTypeShow());
            carSource.setFutures(mCarInfo.getSupply().getSupplyTypeFutures());
            carSource.setAreaType(mCarInfo.getSupply().getSupplyTypeAreaType());
            getCellListItem(CellType.CarSource).cellValue = carSource;
            //处理车型
            DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
            carType.setCnName(mCarInfo.getSupply().getAutoType());
            carType.setPrice(mCarInfo.getSupply().getPriceReference());

            DBCarTypeOfCommon carTypeParent = new DBCarTypeOfCommon();
            carTypeParent.setKey(mCarInfo.getSupply().getAutoType3Key());
            carTypeParent.setCnName(mCarInfo.getSupply().getAutoType3Show());
            carType.setParentItem(carTypeParent);

            DBCarTypeOfCommon carTypeParent1 = new DBCarTypeOfCommon();
            carTypeParent1.setKey(mCarInfo.getSupply().getAutoType2Key());
            carTypeParent1.setCnName(mCarInfo.getSupply().getAutoType2Show());
            carType.getParentItem().setParentItem(carTypeParent1);

            DBCarTypeOfCommon carTypeParent2 = new DBCarTypeOfCommon();
            carTypeParent2.setKey(mCarInfo.getSupply().getAutoType1Key());
            carTypeParent2.setCnName(mCarInfo.getSupply().getAutoType1Show());
            carType.getParentItem().getParentItem().setParentItem(carTypeParent2);

            getCellListItem(CellType.CarBrand).cellValue  = carType;

            getCellListItem(CellType.CarColor).cellValue = mCarInfo.getSupply().getColor1();
            getCellListItem(CellType.CarInteriorColor).cellValue = mCarInfo.getSupply().getColor2();

            // An empty VIN hides the row instead of showing a blank value.
            if(!TextUtils.isEmpty(mCarInfo.getSupply().getVin())){
                getCellListItem(CellType.CarVIM).cellValue = mCarInfo.getSupply().getVin();
            }else
                getCellListItem(CellType.CarVIM).isVisible = false;

            //处理车辆类型（现车还是期货）
            getCellListItem(CellType.CarTypeSrc).cellValue = mCarInfo.getSupply().getType();
            // CarTypeSrc takes the supply's type and CarType takes the agent's own type; both are
            // rendered through the 0-or-other rule in getView.
            getCellListItem(CellType.CarType).cellValue = mCarInfo.getType();
            //处理价格
            BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
            mPriceType.setPriceType(mCarInfo.getSupply().getPriceType());
            mPriceType.setPriceRel(mCarInfo.getSupply().getPriceRel());
            getCellListItem(CellType.CarPriceSrc).cellValue  = mPriceType;

            // Only a priceType above 0 counts as an agent price. With 0 the CarPrice row stays
            // null and getView shows the usersrc tip.
            if(mCarInfo.getPriceType() > 0){
                mPriceType = new BeanPriceTypeItem();
                mPriceType.setPriceType(mCarInfo.getPriceType());
                mPriceType.setPriceRel(mCarInfo.getPriceRel());
                getCellListItem(CellType.CarPrice).cellValue  = mPriceType;
            }

            //处理区域
            if(!TextUtils.isEmpty(mCarInfo.getSupply().getZoneKey())) {
                BeanCityCodeItem cityItem = new BeanCityCodeItem();
                cityItem.setKey(mCarInfo.getSupply().getZoneKey());
                cityItem.setCnName(mCarInfo.getSupply().getZoneShow());
                getCellListItem(CellType.CarZoneSrc).cellValue = cityItem;
            }
            if(!TextUtils.isEmpty(mCarInfo.getZoneKey())) {
                BeanCityCodeItem cityItem = new BeanCityCodeItem();
                cityItem.setKey(mCarInfo.getZoneKey());
                cityItem.setCnName(mCarInfo.getZoneShow());
                getCellListItem(CellType.CarZone).cellValue = cityItem;
            }

            //处理车辆配置
            if(!TextUtils.isEmpty(mCarInfo.getSupply().getConf())) {
                getCellListItem(CellType.CarSettingSrc).cellValue = mCarInfo.getSupply().getConf();
            }
            if(!TextUtils.isEmpty(mCarInfo.getConf())) {
                getCellListItem(CellType.CarSetting).cellValue = mCarInfo.getConf();
            }

            //处理车辆手续
            if(!TextUtils.isEmpty(mCarInfo.getSupply().getProce())) {
                getCellListItem(CellType.CarProceduresSrc).cellValue = mCarInfo.getSupply().getProce();
                getCellListItem(CellType.CarProceduresSrc).isVisible = true;
            }else
                getCellListItem(CellType.CarProceduresSrc).isVisible = false;

            if(!TextUtils.isEmpty(mCarInfo.getProce())) {
                getCellListItem(CellType.CarProcedures).cellValue = mCarInfo.getProce();
                getCellListItem(CellType.CarProcedures).isVisible = true;
            }else
                getCellListItem(CellType.CarProcedures).isVisible = false;

            //处理到车日期
            if(!TextUtils.isEmpty(mCarInfo.getSupply().getEtaRemark())) {
                getCellListItem(CellType.CarArrivalTimeSrc).cellValue = mCarInfo.getSupply().getEtaRemark();
            }else
                getCellListItem(CellType.CarArrivalTimeSrc).isVisible = false;

            if(!TextUtils.isEmpty(mCarInfo.getEtaRemark())) {
                getCellListItem(CellType.CarArrivalTime).cellValue = mCarInfo.getEtaRemark();
            }else
                getCellListItem(CellType.CarArrivalTime).isVisible = false;

            List<String> list;
            //处理图片,库存图.
            if(mCarInfo.getSupply().getImgUrlList() != null && mCarInfo.getSupply().getImgUrlList().size() > 0){
                list = new ArrayList<String>();
                for(int i=0;i<mCarInfo.getSupply().getImgUrlList().size();i++){
                    list.add(mCarInfo.getSupply().getImgUrlList().get(i).getImgUrl());
                }
                getCellListItem(CellType.CarPhotoSrc).cellValue = list;
            }
            if(mCarInfo.getImgUrlList() != null && mCarInfo.getImgUrlList().size() > 0){
                list = new ArrayList<String>();
                for(int i=0;i<mCarInfo.getImgUrlList().size();i++){
                    list.add(mCarInfo.getImgUrlList().get(i).getImgUrl());
                }
                getCellListItem(CellType.CarPhoto).cellValue = list;
            }

            //处理车辆备注
            if(!TextUtils.isEmpty(mCarInfo.getSupply().getRemark())) {
                getCellListItem(CellType.CarMemoSrc).cellValue = mCarInfo.getSupply().getRemark();
            }
            if(!TextUtils.isEmpty(mCarInfo.getRemark())) {
                getCellListItem(CellType.CarMemo).cellValue = mCarInfo.getRemark();
            }

            // Recomputes visibility of the arrival, procedures, VIN, setting and zone rows from
            // the loaded areaType and CarType value. The false flag keeps every value just loaded.
            resetCellListValue(CellType.CarType, false);

            createVisibleCellList();
        }
    }

    protected void postHttpDataFinish(){
        // The progress indicator is hidden whatever the outcome. Only a response that passes the
        // status check shows the dialog, whose button closes the screen; otherwise the form stays
        // open for another try.
        ProgressHide();
        if(checkHttpResponseStatus(details)) {
            CustomDialog.Builder Dinfo = new CustomDialog.Builder(EditAgentCarActivity.this);
            Dinfo.setTitle(R.string.dialog_title_tip);
            if(mCarInfo == null)
                Dinfo.setMessage(R.string.releasenewcar_release_success_message);
            else
                Dinfo.setMessage(R.string.dialog_info_savefinish);
            Dinfo.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        finish();
                }
            });
            Dinfo.create().show();
        }
    }

    /*
     * CarPhoto for CarPhotoSrc
     * CarMemo for CarMemoSrc
     */
    private void createCellList(){
        // The order here is the display order and is also indexed by position. Index 0 is a Group,
        // 1 is CarSource, 2 CarBrand and 3 CarColor, and resetCellListValue clears values from
        // index 2 or 3 onward. Inserting rows before CarColor changes which values survive a
        // reset.
        cellListSource = new ArrayList<CellValue>();

        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarSource, R.string.releasenewcar_carsource_title));
        cellListSource.add(new CellValue(CellType.CarBrand, R.string.releasenewcar_carbrand_title));
        cellListSource.add(new CellValue(CellType.CarColor, R.string.releasenewcar_carcolor_title));
        cellListSource.add(new CellValue(CellType.CarInteriorColor, R.string.releasenewcar_carinteriorcolor_title));
        cellListSource.add(new CellValue(CellType.CarVIM, R.string.releasenewcar_carvim_title));
        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarTypeSrc, R.string.releasenewcar_cartypesrc_title));
        cellListSource.add(new CellValue(CellType.CarType, R.string.releasenewcar_cartype_title, "type"));
        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarProceduresSrc, R.string.releasenewcar_carproceduressrc_title));
        cellListSource.add(new CellValue(CellType.CarProcedures, R.string.releasenewcar_carprocedures_title, "proce"));
        cellListSource.add(new CellValue(CellType.CarArrivalTimeSrc, R.string.releasenewcar_cararrivaltimesrc_title));
        CellValue cellValue = new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_cararrivaltime_title, "etaRemark");
        cellValue.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
        cellListSource.add(cellValue);
        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarPriceSrc, R.string.releasenewcar_pricesrc_title));
        cellValue = new CellValue(CellType.CarPrice, R.string.releasenewcar_price_title, "price");
        cellValue.editTitle = R.string.releasenewcar_price_edittitle;
        cellValue.inputType = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL;
        cellListSource.add(cellValue);
        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarZoneSrc, R.string.releasenewcar_carzonesrc_title));
        cellListSource.add(new CellValue(CellType.CarZone, R.string.releasenewcar_carzone_title, "zoneKey"));
        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarSettingSrc, R.string.releasenewcar_carsettingsrc_title));
        cellValue = new CellValue(CellType.CarSetting, R.string.releasenewcar_carsetting_title, "conf");
        // The configuration row starts hidden; resetVisibleCellList shows it later for area types
        // other than 0 and 1.
        cellValue.isVisible = false;
        cellValue.editTitle = R.string.releasenewcar_carsetting_edittitle;
        cellValue.inputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        cellListSource.add(cellValue);
        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarPhotoSrc, R.string.releasenewcar_carphotosrc_title));
        cellListSource.add(new CellValue(CellType.CarPhoto, R.string.releasenewcar_carphoto_title, "imgFileList"));
        cellListSource.add(new CellValue(CellType.Group));
        cellListSource.add(new CellValue(CellType.CarMemoSrc, R.string.releasenewcar_carmemosrc_title));
        cellValue = new CellValue(CellType.CarMemo, R.string.releasenewcar_carmemo_title, "remark");
        cellValue.editTitle = R.string.releasenewcar_carmemo_edittitle;
        cellValue.inputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        cellListSource.add(cellValue);

        createVisibleCellList();
    }

    private void resetVisibleCellList(int areaType, int futures){
        // Both flags depend only on the two arguments. futures 0 sets xianChe, and areaType 0 or 1
        // clears isImport. For example, areaType 2 with futures 1 shows the arrival, VIN and
        // setting rows and hides the procedures and zone rows. Only isVisible changes, so the
        // caller must rebuild cellList and notify the adapter.
        boolean xianChe=true,isImport=true;
        if(futures == 0)
           xianChe = true;
        else
            xianChe = false;

        getCellListItem(CellType.CarArrivalTime).setVisible(!xianChe);
        getCellListItem(CellType.CarArrivalTimeSrc).setVisible(!xianChe);

        getCellListItem(CellType.CarProcedures).setVisible(xianChe);
        getCellListItem(CellType.CarProceduresSrc).setVisible(xianChe);

        switch(areaType){
            case 0:
            case 1:
                isImport = false;
                break;
        }

        getCellListItem(CellType.CarVIM).setVisible(isImport);
        getCellListItem(CellType.CarSettingSrc).setVisible(isImport);
        getCellListItem(CellType.CarSetting).setVisible(isImport);

        getCellListItem(CellType.CarZone).setVisible(!isImport);
        getCellListItem(CellType.CarZoneSrc).setVisible(!isImport);
    }

    private void createVisibleCellList(){
        // Rebuilds cellList in place, keeping the same list object the adapter reads. A visible
        // Group that directly follows another visible Group is skipped, so hiding a whole section
        // leaves one separator, not two. For example, with both zone rows hidden, the Group before
        // the zone rows is kept and the one before the setting rows is dropped.
        cellList.clear();
        CellValue previffCellValue = null;
        for(int i=0;i<cellListSource.size();i++){
            if(cellListSource.get(i).isVisible){
                if(previffCellValue == null || cellListSource.get(i).cellType != CellType.Group ||
                        previffCellValue.cellType != CellType.Group)
                    cellList.add(cellListSource.get(i));
                previffCellValue = cellListSource.get(i);
            }
        }
    }

    /*
     * 根据类型来获取CellValue对象，便于修改值
     */
    private CellValue getCellListItem(CellType cellType){
        // Linear search of the master list, so hidden rows are found too. Every CellType except
        // Group occurs exactly once in createCellList, which is why callers use the result without
        // a null check; for Group it returns the first separator.
        for(int i=0;i<cellListSource.size();i++){
            if(cellListSource.get(i).cellType == cellType)
                return cellListSource.get(i);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code writes one row: 100 CarSource, 200 CarBrand, 300 CarColor, 400
        // CarInteriorColor, 500 CarZone, 600 CarPhoto and 700 CarPrice. Any result other than
        // RESULT_OK leaves the row as it was.
        if(requestCode == 100){
            if(resultCode == RESULT_OK){
                CellValue cellValue = getCellListItem(CellType.CarSource);
                BeanCarSourceItem carSource = (BeanCarSourceItem)data.getExtras().getSerializable("resultKey");
                cellValue.cellValue  = carSource;

                // A new source invalidates the values that depend on it, so the clearing form of
                // resetCellListValue runs here, unlike the other codes, which only redraw.
                resetCellListValue(CellType.CarSource);
            }
        }else if(requestCode == 200){
            if(resultCode == RESULT_OK){
                CellValue cellValue = getCellListItem(CellType.CarBrand);
                DBCarTypeOfCommon carType = (DBCarTypeOfCommon)data.getExtras().getSerializable("resultKey");
                cellValue.cellValue  = carType;
                listAdpter.notifyDataSetChanged();
            }
        }else if(requestCode == 300){
            if(resultCode == RESULT_OK){
                CellValue cellValue = getCellListItem(CellType.CarColor);
                cellValue.cellValue  = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        }else if(requestCode == 400){
            if(resultCode == RESULT_OK){
                CellValue cellValue = getCellListItem(CellType.CarInteriorColor);
                cellValue.cellValue  = data.getStringExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        }else if(requestCode == 500){
            if(resultCode == RESULT_OK){
                CellValue cellValue = getCellListItem(CellType.CarZone);
                cellValue.cellValue  = data.getSerializableExtra("resultKey");
                listAdpter.notifyDataSetChanged();
            }
        }else if(requestCode == 600){
            if(resultCode == RESULT_OK){
                CellValue cellValue = getCellListItem(CellType.CarPhoto);
                cellValue.cellValue  = data.getStringArrayListExtra("resultKey");

                listAdpter.notifyDataSetChanged();
            }
        }else if(requestCode == 700){
            if(resultCode == RESULT_OK){
                CellValue cellValue = getCellListItem(CellType.CarPrice);
                cellValue.cellValue  = data.getSerializableExtra("Key_ResultPriceType");
                listAdpter.notifyDataSetChanged();
            }
        }
    }

    // 重置条目信息,一方面是允许用户多次点击更换，另一方会重置下边的条目的值。因为一般上面条目变换，下面的也需要跟着变换的。
    private void resetCellListValue(CellType cellType){
        // Convenience form that also clears the values of the rows after the chosen start index.
        resetCellListValue(cellType, true);
    }

    /*
     * 重置条目信息,一方面是允许用户多次点击更换，另一方会重置下边的条目的值。因为一般上面条目变换，下面的也需要跟着变换的。
     */
    private void resetCellListValue(CellType cellType, boolean isClearVaule){
        // intStartIndex is the first index of cellListSource whose value is cleared when
        // isClearVaule is set. The default 1 would clear CarSource as well. Index 3 keeps the
        // Group, CarSource and CarBrand; index 2 keeps only the Group and CarSource. Both branches
        // cast the CarSource row's value, so that row must already be filled.
        int intStartIndex = 1;
        CellValue csCell = getCellListItem(CellType.CarSource);
        CellValue carCell =  getCellListItem(CellType.CarType);

        switch (cellType){
            case CarTypeSrc:
            case CarType:{
                intStartIndex = 3;
                BeanCarSourceItem carSource = (BeanCarSourceItem)csCell.cellValue;
                // A type change recomputes visibility from the source's areaType and the type
                // value, reading null as 0. For example, areaType 0 with type 1 shows the arrival
                // and zone rows and hides the procedures, VIN and setting rows.
                resetVisibleCellList(carSource.getAreaType(), carCell.cellValue != null ? Integer.valueOf(carCell.cellValue.toString()) : 0);
                break;
            }
            case CarSource: {
                BeanCarSourceItem carSource = (BeanCarSourceItem)csCell.cellValue;
                if(carSource.getFutures() == 0){
                    carCell.cellValue = 0;
                    intStartIndex = 3;
                }else
                    intStartIndex = 2;

                resetVisibleCellList(carSource.getAreaType(), 0);
                break;
            }
        }

        // With isClearVaule false, as used after loading and after choosing a type, no values are
        // touched; only visibility is rebuilt.
        if(isClearVaule){
            for(int i=intStartIndex;i<cellListSource.size();i++){
                cellListSource.get(i).cellValue = null;
            }
        }

        createVisibleCellList();//有些变量变动了，需要重新列表
        listAdpter.notifyDataSetChanged();//重新动态更新显示

    }

    private void showDefaultDialog(final CellValue cellValue){
        // The OK action is placed on the negative slot and cancel on the positive slot of this
        // builder.
        CustomEditDialog.Builder Cinfo = new CustomEditDialog.Builder(EditAgentCarActivity.this);
        Cinfo.setTitle(cellValue.editTitle);
        Cinfo.setEditTipText(cellValue.editHint);
        Cinfo.setMaxLines(3);

        // An existing value is pre-filled; for a price only the priceRel number is shown, without
        // its type.
        if(cellValue.cellValue != null) {
            if(cellValue.cellType == CellType.CarPrice){
                BeanPriceTypeItem mPriceType = (BeanPriceTypeItem)cellValue.cellValue;
                Cinfo.setEditText(String.valueOf(mPriceType.getPriceRel()));
            }else
                Cinfo.setEditText(cellValue.cellValue.toString());
        }
        else {
            // An empty row is pre-filled from its Src partner so the user edits the supply's value
            // instead of typing it from scratch. For example, a CarPriceSrc priceRel of 12.5 opens
            // the CarPrice dialog with "12.5"; with no partner value the box starts empty.
            String defStr = null;

            CellValue oldCell;
            switch(cellValue.cellType){
                case CarPrice:{
                    oldCell = getCellListItem(CellType.CarPriceSrc);
                    if(oldCell.cellValue != null)
                    {
                        BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) oldCell.cellValue;
                        defStr = String.valueOf(mPriceType.getPriceRel());
                    }
                    break;
                }
                case CarSetting:{
                    oldCell = getCellListItem(CellType.CarSettingSrc);
                    if(oldCell.cellValue != null)
                        defStr = oldCell.cellValue.toString();
                    break;
                }
                case CarProcedures:{
                    oldCell = getCellListItem(CellType.CarProceduresSrc);
                    if(oldCell.cellValue != null)
                        defStr = oldCell.cellValue.toString();
                    break;
                }
                case CarArrivalTime: {
                    oldCell = getCellListItem(CellType.CarArrivalTimeSrc);
                    if(oldCell.cellValue != null)
                        defStr = oldCell.cellValue.toString();
                    break;
                }
                case CarMemo: {
                    oldCell = getCellListItem(CellType.CarMemoSrc);
                    if(oldCell.cellValue != null)
                        defStr = oldCell.cellValue.toString();
                    break;
                }
            }
            if(defStr == null)defStr = "";
            Cinfo.setEditText(defStr);
        }
        Cinfo.setInputType(cellValue.inputType);

        Cinfo.setPositiveButton(R.string.dialog_button_cancel, null);
        Cinfo.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener(){
            @Override
            public void onClick(Dialog dialog, int which, String resultText) {
                // Empty input turns the row back to null, which getView shows as the usersrc tip
                // and postFormData then skips. Any other row stores the typed text as it is.
                if(TextUtils.isEmpty(resultText))
                    cellValue.cellValue = null;
                else if(cellValue.cellType == CellType.CarPrice){
                    BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
                    // A typed price is stored as priceType 4, which getView shows as a bare
                    // number. Input that does not parse as a decimal reverts the row to null, as
                    // empty input does.
                    mPriceType.setPriceType(4);
                    try {
                        mPriceType.setPriceRel(Double.valueOf(resultText));
                        cellValue.cellValue = mPriceType;
                    } catch (NumberFormatException e) {
                        cellValue.cellValue = null;
                    }
                }
                else
                    cellValue.cellValue = resultText;
                listAdpter.notifyDataSetChanged();
            }
        });
        Cinfo.create().show();
    }

    /*
     * 设置车辆类型弹框
     */
    private void showCarTypeDialog(final CellValue cellValue)
    {
        // Choosing an option stores 0 or 1 and then recomputes visibility without clearing values.
        // For example, choosing the qihuo option (1) shows the arrival rows and hides the
        // procedures rows.
        CustomButtonListDialog.Builder Dinfo = new CustomButtonListDialog.Builder(EditAgentCarActivity.this);
        Dinfo.setTitle(R.string.releasenewcar_cartype_title);
        Dinfo.addButtonList(R.string.releasenewcar_cartype_xianchetitle,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cellValue.cellValue = 0;
                resetCellListValue(CellType.CarType, false);
            }
        });
        Dinfo.addButtonList(R.string.releasenewcar_cartype_qihuotitle,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cellValue.cellValue = 1;
                resetCellListValue(CellType.CarType, false);
            }
        });
        Dinfo.setNegativeButton(R.string.dialog_button_cancel, null);
        Dinfo.create().show();
    }

    /*
     * CarProcedures options dialog.
     */
    private void showCarProceduresDialog(final CellValue curCellValue){
        new CustomButtonListDialog.Builder(EditAgentCarActivity.this);
        // Preset options store the option's own display text as the value, and the empty option
        // clears it. The custom option stores whatever is typed, and unlike showDefaultDialog an
        // empty entry is kept as an empty string, which is non-null and so is still posted.
        CustomButtonListDialog.Builder builder1 = new CustomButtonListDialog.Builder(EditAgentCarActivity.this);
        builder1.setTitle(R.string.releasenewcar_carprocedures_title);
        builder1.addButtonList(R.string.releasenewcar_carprocedures_emptytitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curCellValue.cellValue = null;
                listAdpter.notifyDataSetChanged();
            }
        });
        builder1.addButtonList(R.string.releasenewcar_carprocedures_guandantitle,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
                listAdpter.notifyDataSetChanged();
            }
        });
        builder1.addButtonList(R.string.releasenewcar_carprocedures_shangjiantitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shangjiantitle);
                listAdpter.notifyDataSetChanged();
            }
        });
        builder1.addButtonList(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_shouxuqiquantitle);
                listAdpter.notifyDataSetChanged();
            }
        });
        builder1.addButtonList(R.string.releasenewcar_carprocedures_customtitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomEditDialog.Builder Cinfo = new CustomEditDialog.Builder(EditAgentCarActivity.this);
                Cinfo.setTitle(R.string.releasenewcar_carprocedures_customtitle);

                Cinfo.setPositiveButton(R.string.dialog_button_cancel,null);
                Cinfo.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener(){
                    @Override
                    public void onClick(Dialog dialog, int which, String resultText) {
                        curCellValue.cellValue = resultText;
                        listAdpter.notifyDataSetChanged();
                    }
                });
                Cinfo.create().show();
            }
        });
        builder1.setNegativeButton(R.string.dialog_button_cancel,null);
        builder1.create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves CarSource, CarBrand and the agent's editable rows but not the Src rows or
        // mCarInfo. Each value is cast to Serializable, so any new value type put in these rows
        // must implement it.
        super.onSaveInstanceState(outState);

        outState.putSerializable("CarSource", (Serializable)getCellListItem(CellType.CarSource).cellValue);
        outState.putSerializable("CarType", (Serializable)getCellListItem(CellType.CarType).cellValue);
        outState.putSerializable("CarBrand", (Serializable)getCellListItem(CellType.CarBrand).cellValue);
        outState.putSerializable("CarZone", (Serializable)getCellListItem(CellType.CarZone).cellValue);
        outState.putSerializable("CarColor", (Serializable)getCellListItem(CellType.CarColor).cellValue);
        outState.putSerializable("CarInteriorColor", (Serializable)getCellListItem(CellType.CarInteriorColor).cellValue);
        outState.putSerializable("CarPrice", (Serializable)getCellListItem(CellType.CarPrice).cellValue);
        outState.putSerializable("CarVIM", (Serializable)getCellListItem(CellType.CarVIM).cellValue);
        outState.putSerializable("CarSetting", (Serializable)getCellListItem(CellType.CarSetting).cellValue);
        outState.putSerializable("CarProcedures", (Serializable)getCellListItem(CellType.CarProcedures).cellValue);
        outState.putSerializable("CarArrivalTime", (Serializable)getCellListItem(CellType.CarArrivalTime).cellValue);
        outState.putSerializable("CarPhoto", (Serializable)getCellListItem(CellType.CarPhoto).cellValue);
        outState.putSerializable("CarMemo", (Serializable)getCellListItem(CellType.CarMemo).cellValue);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the master list already exists to receive the values. Restored
        // rows stay hidden or shown as createCellList left them until visibility is recomputed
        // below.
        super.onRestoreInstanceState(savedInstanceState);
        CellValue cellValue;
        cellValue = getCellListItem(CellType.CarSource);
        cellValue.cellValue = savedInstanceState.getSerializable("CarSource");
        cellValue = getCellListItem(CellType.CarType);
        cellValue.cellValue = savedInstanceState.getSerializable("CarType");
        cellValue = getCellListItem(CellType.CarBrand);
        cellValue.cellValue = savedInstanceState.getSerializable("CarBrand");
        cellValue = getCellListItem(CellType.CarZone);
        cellValue.cellValue = savedInstanceState.getSerializable("CarZone");
        cellValue = getCellListItem(CellType.CarColor);
        cellValue.cellValue = savedInstanceState.getSerializable("CarColor");
        cellValue = getCellListItem(CellType.CarInteriorColor);
        cellValue.cellValue = savedInstanceState.getSerializable("CarInteriorColor");
        cellValue = getCellListItem(CellType.CarPrice);
        cellValue.cellValue = savedInstanceState.getSerializable("CarPrice");
        cellValue = getCellListItem(CellType.CarVIM);
        cellValue.cellValue = savedInstanceState.getSerializable("CarVIM");
        cellValue = getCellListItem(CellType.CarSetting);
        cellValue.cellValue = savedInstanceState.getSerializable("CarSetting");
        cellValue = getCellListItem(CellType.CarProcedures);
        cellValue.cellValue = savedInstanceState.getSerializable("CarProcedures");
        cellValue = getCellListItem(CellType.CarArrivalTime);
        cellValue.cellValue = savedInstanceState.getSerializable("CarArrivalTime");
        cellValue = getCellListItem(CellType.CarPhoto);
        cellValue.cellValue = savedInstanceState.getSerializable("CarPhoto");
        cellValue = getCellListItem(CellType.CarMemo);
        cellValue.cellValue = savedInstanceState.getSerializable("CarMemo");

        BeanCarSourceItem carSource = (BeanCarSourceItem)getCellListItem(CellType.CarSource).cellValue;
        // With a source present, visibility is recomputed from its areaType and the restored type
        // (null counts as 0), and the list is rebuilt. Without a source, the list keeps its
        // initial layout.
        if(carSource != null){
            int intFutures=0;
            cellValue = getCellListItem(CellType.CarType);
            if(cellValue.cellValue != null )
                intFutures = Integer.valueOf(cellValue.cellValue.toString());

            resetVisibleCellList(carSource.getAreaType(), intFutures);
            createVisibleCellList();//有些变量变动了，需要重新列表
            listAdpter.notifyDataSetChanged();//重新动态更新显示
        }
    }

    public static String encodeBase64File(String filePath) throws Exception {
        String fileInBase64Str = filePath;
        if(!filePath.substring(0,4).equalsIgnoreCase("http")){
            String pathFile = filePath.replaceFirst("file://","");
            File  file = new File(pathFile);
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int)file.length()];
            inputFile.read(buffer);
            inputFile.close();
            fileInBase64Str = Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        return fileInBase64Str;
    }
}
