/*
 * Shows one image full screen from the path in its launch intent and closes when the image is
 * tapped. Key_ImgType "local" decodes the file straight from disk. Any other type hands the path
 * to ImageLoader with a placeholder drawable.
 */
package com.briririx.takeauto.multipic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SelectImageDetailsActivity extends BaseFormActivity {

	private ImageView selectImageDetails;
	
	public static final String Key_ImgType="Key_ImgType";
	public static final String Key_ImgPath="Key_ImgPath";
	private String imgType;
	private String imgPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_image_details);
		imgType=getIntent().getStringExtra(Key_ImgType);
		imgPath=getIntent().getStringExtra(Key_ImgPath);

		selectImageDetails=(ImageView) this.findViewById(R.id.selectImageDetails);

		// The caller must supply Key_ImgType, since equals is called on it.
		if (imgType.equals("local")) {
			Bitmap bitmap = getLoacalBitmap(imgPath); 
			selectImageDetails.setImageBitmap(bitmap);
		}else{
			ImageLoader.getInstance().displayImage(imgPath,selectImageDetails,getDefaultImageOptions(R.drawable.navbar_button_empty));
		}
		
		selectImageDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectImageDetailsActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Returns null when the file does not exist or BitmapFactory cannot decode it, which leaves
	 * the view blank.
	 */
	private Bitmap getLoacalBitmap(String url) {
		 Bitmap bitmap =null;   
		 try {
			 File file=new File(url); 
			 if(file.exists()){
			  bitmap = BitmapFactory.decodeFile(url); 
			 }
		 } catch (Exception e) {
		  e.printStackTrace();
		 }
		 
		 return bitmap;
    }

}
