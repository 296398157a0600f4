/*
 * Builds the captcha widget from a layout and fetches a captcha over the network, both at
 * construction and on each refresh. The response comes back through VCodeResponseListener to fill
 * the image and relabel the keypad. Digit buttons insert their label at the cursor and the delete
 * button removes the character before it. Submit strips spaces, requires exactly four characters,
 * clears the field and passes the code to the registered listener. A failed request shows the
 * retry view, whose retry click starts a new request; a decoded image hides it again.
 */
package com.dorrevik.widget.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.VCodeTO;
import com.dorrevik.util.Base64Util;
import com.dorrevik.util.ResourceIds;

/**
 * 验证码控制类，该功能用于获取网络验证码，显示出来，接受用户输入，并提交验证。
 *
 */
public final class VerifyCodeController implements View.OnClickListener {
	
	/** 应用上下文 */
	private Context context;

	/** 验证码组件布局 */
	private View rootView;
	
	/** 验证码输入框 */
	private EditText codeInput;
	
	/** 提交按钮*/
	private Button submitButton;
	
	/** 重试组件 */
	private VerifyRetryView retryView;
	
	/** 数字按钮对应的Id */
	private int[] digitButtonIds = new int[] { 
			ResourceIds.id.verifyCodeDigit0, ResourceIds.id.verifyCodeDigit1,
			ResourceIds.id.verifyCodeDigit2, ResourceIds.id.verifyCodeDigit3, ResourceIds.id.verifyCodeDigit4,
			ResourceIds.id.verifyCodeDigit5, ResourceIds.id.verifyCodeDigit6, ResourceIds.id.verifyCodeDigit7 
	};
	/** 数字按钮对象 */
	private Button[] digitButtons;
	
	/**
	 * Shows the decoded captcha bitmap, or nothing when decoding failed.
	 */
	private ImageView captchaImage; 
			
	/** 验证码URL */
	private String vcodeUrl;

	private OnVerifyCodeListener listener;
	
	
	public interface OnVerifyCodeListener {
		/**
		 * 当提交验证
		 * @param code
		 */
		void onSubmit(String code);
	}
	//--------------构造函数--------------
	public VerifyCodeController(Context context,String vcodeUrl) {
		this.context = context;
		this.vcodeUrl = vcodeUrl;
		// The views must exist before the request starts, because its callbacks write into
		// captchaImage, retryView and digitButtons.
		initViews();
		requestVcode();
	}
	
	//----------------------------------
	
	/**
	 * 初始化views
	 */
	private final void initViews() {
		rootView = LayoutInflater.from(context).inflate(ResourceIds.layout.verifyCode, null);
		retryView = (VerifyRetryView) rootView.findViewById(ResourceIds.id.verifyRetryView);
		retryView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVcode();
			}
		});
		captchaImage = (ImageView) rootView.findViewById(ResourceIds.id.verifyCodeImage);
		rootView.findViewById(ResourceIds.id.verifyCodeRefresh).setOnClickListener(this);
		
		codeInput = (EditText) rootView.findViewById(ResourceIds.id.verifyCodeInput);
		// Keeps submit enabled only while the field holds text; submitButton is assigned further
		// down, and the watcher only runs on edits made after it is added.
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s)){
					submitButton.setEnabled(false);
				}else{
					submitButton.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		submitButton = (Button)rootView.findViewById(ResourceIds.id.verifyCodeSubmit);
		submitButton.setOnClickListener(this);
		rootView.findViewById(ResourceIds.id.verifyCodeDelete).setOnClickListener(this);
		// Buttons are matched to ids by index, so setDigitLabels puts values[i] on the button for
		// digitButtonIds[i].
		digitButtons = new Button[digitButtonIds.length];
		for(int i=0;i<digitButtonIds.length;i++){
			digitButtons[i] = (Button)rootView.findViewById(digitButtonIds[i]);
			digitButtons[i].setOnClickListener(this);
		}
	}
	
	/**
	 * 更新数据
	 */
	public final void updateVcodeUrl(BaseTO newData){
		// newData must not be null; the new URL is fetched at once.
		this.vcodeUrl = newData.getVcodeUrl(); 
		requestVcode();
	}
	
	
	//---------------------
	public final View getView(){
		return rootView;
	}
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if(id == ResourceIds.id.verifyCodeSubmit){
			// Spaces are dropped before the length check, so "1 2 3 4" passes as "1234".
			String code = codeInput.getText().toString().replace(" ", "");
			if(TextUtils.isEmpty(code)||code.length()!=4){
				Toast toast = Toast.makeText(context, ResourceIds.string.verifyCodeInvalid, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The field is cleared before the listener runs; with no listener set, the code is
			// dropped.
			codeInput.setText("");
			if(listener!=null){
				listener.onSubmit(code);
				return;
			}
		}else if(id == ResourceIds.id.verifyCodeDelete){
			deleteCharBeforeCursor(codeInput);
			return;
		}else if(id == ResourceIds.id.verifyCodeRefresh){
			requestVcode();
			return;
		}else if(v instanceof Button){
			Button b = (Button)v;
			insertText(codeInput, b.getText().toString().trim());
		}
	}
	
	/**
	 * When a range is selected, insertion and deletion work from the start of that range.
	 */
	private static int getCursorPosition(EditText ed) {
		return (ed.getSelectionStart());
	}
	
	/**
	 * 在当前光标位置插入一个数
	 * @param et
	 * @param t
	 */
	private static void insertText(EditText et,String t){
		Editable edt = et.getText();
		int start = getCursorPosition(et);
		edt.insert(start, t);
	}
	
	/**
	 * 删除当前光标点前一个字符
	 * @param et
	 */
	private static void deleteCharBeforeCursor(EditText et){
		String code = et.getText().toString();
		if(!TextUtils.isEmpty(code)){
			int cursor = getCursorPosition(et);
			if(cursor > 0){
				// Removes exactly one character: text "123" with the cursor at 3 becomes "12", and
				// at position 0 nothing happens.
				et.getText().delete(cursor-1, cursor);
			}
		}
	}
	
	/**
	 * 设置数据按钮值
	 * @param values
	 */
	public final void setDigitLabels(String[] values){
		// Labels are applied only when there is one value for each of the eight digit buttons; any
		// other length keeps the old labels.
		if(values==null||values.length!=digitButtons.length){
			return;
		}
		for(int i=0;i<values.length;i++){
			Button bt = digitButtons[i];
			bt.setText(values[i]);
			bt.setOnClickListener(this);
		}
	}
	
	/**
	 * 显示验证码
	 * @param b64EncodedImage
	 * @return Bitmap对象
	 */
	public final Bitmap showCaptcha(String b64EncodedImage){
		byte[] bytes;
		
		Bitmap bitmap = null;
		try {
			bytes = Base64Util.decode(b64EncodedImage);
			// Any decode failure is caught and leaves bitmap null, so the image is cleared while
			// the retry view is still hidden.
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		captchaImage.setImageBitmap(bitmap);
		retryView.setVisibility(View.GONE);
		return bitmap;
		
	}
	
	/**
	 * 加载验证码
	 * 
	 */
	private void requestVcode() {
		// Success goes to VCodeResponseListener, and any Volley error makes the retry view
		// visible.
		final Uri uri = Uri.parse(vcodeUrl);
		final ApiRequest<VCodeTO> request = new ApiRequest<VCodeTO>(Request.Method.GET,uri.toString(),
				new VCodeResponseListener(this), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						retryView.setVisibility(View.VISIBLE);
					}
		}, null, VCodeTO.class);
		RequestQueueHelper.add(context, request);
	}
	
	public final void setListener(OnVerifyCodeListener listener) {
		this.listener = listener;
	}
}
