package com.briririx.takeauto.SearchCar;

import com.briririx.takeauto.app.main.BaseFormActivity;

/**
 * 配备车源搜索界面
 */
public class SearchCarSearchActivity extends BaseFormActivity {
}
