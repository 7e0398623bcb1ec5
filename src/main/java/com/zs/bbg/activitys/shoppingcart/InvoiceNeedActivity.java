/*
 * Collects the invoice choice at checkout: whether an invoice is wanted, its header type (个人 or
 * 单位, with a company name for 单位) and its content category. initData restores the last choice from
 * Preferences and marks the matching option views. Each click in onClick sets one field and swaps
 * the round_true and round_false icons within its group. complete validates the choice, saves it
 * back to Preferences and returns it in a RESULT_OK intent with the extras isNeedVoice,
 * invoiceType, companyName and invoiceContent. onCreate runs initViews before initData because
 * initData writes to the views that initViews looks up.
 */
package com.zs.bbg.activitys.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;

/**
 * 功能：发票信息填写
 */
public class InvoiceNeedActivity extends BaseActivity {

	/**
	 * Decides which branch complete validates and saves.
	 */
	private boolean isNeedInvoice;
	/**
	 * Set to 个人 or 单位 by a click, or to whatever Preferences holds; it is null until one of these
	 * happens.
	 */
	private String  typeInvoice;
	/**
	 * Filled from the input box in complete, or from Preferences in initData.
	 */
	private String companyName;
	private String contentInvoice;
	private TextView productListView;
	private TextView electronicView;
	private TextView  lifeSthView;
	private TextView needInvoice;
	private TextView noNeedInvoice;
	private TextView titleLabelView;
	private TextView titleLeftView;
	private LinearLayout bottomLayout;
	private TextView typePersonalView;
	private TextView typeCompanyView;
	private EditText typeCompanyInputView;
	private TextView completeView;
	/**
	 * Both branches of initData set this to true. After a normal start, therefore, complete never
	 * shows the 请选择是否需要发票 toast.
	 */
	private boolean isNeedInvoiceSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_need);
		initViews();
		initData();
	}
	
	
	/** 点击事件处理 */
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.need_invoice://需要发票
			isNeedInvoice=true;
			isNeedInvoiceSelect = true;
			needInvoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true, 0, 0, 0);
			noNeedInvoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			// Reveals bottomLayout, which holds the header and content options.
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.no_need_invoice://不需要发票
			isNeedInvoice=false;
			isNeedInvoiceSelect = true;
			needInvoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			noNeedInvoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true, 0, 0, 0);
			// Any header or content already picked is kept; complete ignores both while
			// isNeedInvoice is false.
			bottomLayout.setVisibility(View.GONE);
			break;
		case R.id.type_personal://发票类型： 个人
			typeInvoice="个人";
			typePersonalView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true, 0, 0, 0);
			typeCompanyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			// The hidden box keeps its text, and complete still reads that text into companyName.
			typeCompanyInputView.setVisibility(View.GONE);
			break;
		case R.id.type_company://发票类型： 单位
			typeInvoice="单位";
			typePersonalView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			typeCompanyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true, 0, 0, 0);
			typeCompanyInputView.setVisibility(View.VISIBLE);
			break;
		case R.id.electronic://发票内容： 电器
			contentInvoice="电器";
			electronicView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true, 0, 0, 0);
			productListView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			lifeSthView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			break;
		case R.id.product_sth_list://发票内容：商品清单 
			contentInvoice="商品清单";
			electronicView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			productListView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true, 0, 0, 0);
			lifeSthView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			break;
		case R.id.life_sth://发票内容：家居用品
			contentInvoice="家居用品";
			electronicView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			productListView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			lifeSthView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true, 0, 0, 0);
			break;
		case R.id.complete://完成
			complete();
			break;
		default:
			break;
		}
	}
    /** 发票成功 */
	private void complete() {
		// Checks run in this order: the yes/no choice, the header type, the company name (only for
		// 单位), then the content. The first failure shows a toast and returns without saving
		// anything.
		if(!isNeedInvoiceSelect) {
			showToast("请选择是否需要发票");
		} else {
			/** 需要发票  */
			if (isNeedInvoice) {
				if(typeInvoice==null||"".equals(typeInvoice)){
					showToast("请选择发票抬头");
					return;
				}
				// The box is read even for a 个人 header, so text left in the hidden box is still
				// saved and returned below.
				companyName=typeCompanyInputView.getText().toString();
				// An empty name blocks a 单位 header, but whitespace-only text passes this check.
				if(typeInvoice!=null&&typeInvoice.equals("单位")&&(companyName==null||"".equalsIgnoreCase(companyName))){
					showToast("请输入单位名称");
					return;
				}
				if(contentInvoice==null||"".equals(contentInvoice)){
					showToast("请选择发票内容");
					return;
				}
			} 
			// The intent goes back through setResult, so the class set on it is not started here.
			Intent intent=new Intent();
			intent.setClass(this, ShoppingChargeActivity.class);
			intent.putExtra("isNeedVoice", isNeedInvoice);
			// ********************isNeedVoice为true
			if (isNeedInvoice) {
				// Stored so that initData can restore the choice on the next visit.
				Preferences.setIsNeedInVoice(true);
				Preferences.setInVoiceType(typeInvoice);
				// An empty name does not overwrite the stored one, so an earlier company name
				// stays in Preferences.
				if(companyName!=null&&!"".equals(companyName)){
					Preferences.setInVoiceCompanyName(companyName);
				}
				Preferences.setInVoiceContent(contentInvoice);
				intent.putExtra("invoiceType", typeInvoice);
				intent.putExtra("companyName", companyName);
				intent.putExtra("invoiceContent", contentInvoice);
			}
			// ********************isNeedVoice为false
			else {
				// The company name is not cleared here, so initData can refill the box next time.
				Preferences.setIsNeedInVoice(false);
				Preferences.setInVoiceType("");
				Preferences.setInVoiceContent("");

				// When no invoice is wanted, the caller receives the literal 无 in all three
				// extras.
				intent.putExtra("invoiceType", "无");
				intent.putExtra("companyName", "无");
				intent.putExtra("invoiceContent", "无");

			}
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	/** 初始化各个控件的控件 */
	@Override
	protected void initViews() {
		// Registers this activity as the click listener of each option view. The company input
		// gets no listener; complete reads its text.
		bottomLayout=(LinearLayout) findViewById(R.id.bottom_layout);
		electronicView = (TextView) findViewById(R.id.electronic);//电器
		electronicView.setOnClickListener(this);
		productListView = (TextView) findViewById(R.id.product_sth_list);//商品清单
		productListView.setOnClickListener(this);
		lifeSthView = (TextView) findViewById(R.id.life_sth);//家居用品
		lifeSthView.setOnClickListener(this);
		needInvoice = (TextView) findViewById(R.id.need_invoice);//需要发票
		needInvoice.setOnClickListener(this);
		noNeedInvoice = (TextView) findViewById(R.id.no_need_invoice);//不需要发票
		noNeedInvoice.setOnClickListener(this);
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);
		typePersonalView = (TextView) findViewById(R.id.type_personal);//个人
		typePersonalView.setOnClickListener(this);
		typeCompanyView = (TextView) findViewById(R.id.type_company);//单位
		typeCompanyView.setOnClickListener(this);
		typeCompanyInputView = (EditText) findViewById(R.id.company_name_input);//单位名称
		completeView = (TextView) findViewById(R.id.complete);//完成
		completeView.setOnClickListener(this);
	}
	
    /** 根据控件填充数据 */
	@Override
	protected void initData() {
		titleLabelView.setText("发票信息");
		// With a stored yes, the header type and content are restored from Preferences and their
		// options are marked.
		if (Preferences.getIsNeedInVoice()) {
			isNeedInvoice = true;
			isNeedInvoiceSelect = true;
			typeInvoice = Preferences.getInVoiceType();
			// 发票类型发票类型
			if ("单位".equals(typeInvoice)) {
				companyName = Preferences.getInVoiceCompanyName();
				typePersonalView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.round_false, 0, 0, 0);
				typeCompanyView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.round_true, 0, 0, 0);
				// 单位名称可显示
				typeCompanyInputView.setText(companyName);
				typeCompanyInputView.setVisibility(View.VISIBLE);
			} else {
				companyName = Preferences.getInVoiceCompanyName();
				typePersonalView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.round_true, 0, 0, 0);
				typeCompanyView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.round_false, 0, 0, 0);
				typeCompanyInputView.setText(companyName);
				typeCompanyInputView.setVisibility(View.GONE);
			}
			// 发票内容
			contentInvoice = Preferences.getInVoiceContent();
			// Stored content that matches none of the three literals leaves all three options
			// unmarked. contentInvoice still keeps that value, and complete accepts it if it is
			// non-empty.
			if(contentInvoice!=null){
				if ("电器".equals(contentInvoice)) {
					electronicView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_true, 0, 0, 0);
					productListView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_false, 0, 0, 0);
					lifeSthView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_false, 0, 0, 0);
				} else if ("商品清单".equals(contentInvoice)) {
					electronicView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_false, 0, 0, 0);
					productListView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_true, 0, 0, 0);
					lifeSthView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_false, 0, 0, 0);
				} else if ("家居用品".equals(contentInvoice)) {
					electronicView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_false, 0, 0, 0);
					productListView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_false, 0, 0, 0);
					lifeSthView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.round_true, 0, 0, 0);
				}
			}

			needInvoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_true,
					0, 0, 0);
			noNeedInvoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false,
					0, 0, 0);

		} else {

			// With no stored yes, the screen starts on 不需要发票 with the details hidden.
			// isNeedInvoiceSelect is still true, so tapping 完成 at once returns a no-invoice
			// result.
			isNeedInvoice = false;
			isNeedInvoiceSelect = true;
			needInvoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false,
					0, 0, 0);
			noNeedInvoice.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.round_true, 0, 0, 0);
			bottomLayout.setVisibility(View.GONE);
			typeCompanyView
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_false, 0, 0, 0);
			// The stored company name is loaded into the box even though no header is marked, so
			// picking 单位 later shows it.
			companyName = Preferences.getInVoiceCompanyName();
			//为了保存单位名称
			typeCompanyInputView.setText(companyName);

		}
	}
}
