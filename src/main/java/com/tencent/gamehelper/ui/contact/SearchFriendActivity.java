/*
 * Finds a user by QQ number or helper ID, chosen with a spinner, and opens that user's home page.
 * The search button trims the input, shows a toast for empty text and, depending on selectedType,
 * sends a UserByUinScene or a UserInfoScene through SceneCenter. A response with flag 0, errCode 0
 * and a data object clears the input and starts HomePageActivity. Each spinner selection clears
 * the input and changes the hint.
 */
package com.tencent.gamehelper.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UserByUinScene;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.StringUtils;

import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity{
	
	/**
	 * Positions in this array are the selectedType values: 0 means QQ number and 1 means helper
	 * ID.
	 */
	private static final String[] SEARCH_TYPES={"QQ号:","助手ID:"};
	private ArrayAdapter< String > typeAdapter;
	private Spinner typeSpinner;
	/**
	 * While this is still -1, the button does nothing for non-empty input.
	 */
	private int selectedType = -1;
	private EditText keywordEdit;
	private Button searchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_layout);
		initViews();
	}
	
	private void initViews() {
		setTitle("好友查找");
		
		keywordEdit = (EditText)findViewById(R.id.app_id_edittext);
		
		searchButton = (Button) findViewById(R.id.add_friend_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String keyword=keywordEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					if(selectedType == 0){
						searchByQq(keyword);
					}else if(selectedType == 1){
						searchByHelperId(keyword);
					}
				} else {
					Toast.makeText(SearchFriendActivity.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		typeSpinner=(Spinner)findViewById(R.id.spinner);
        typeAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,SEARCH_TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int position, long id) {
				keywordEdit.setText("");
				if(position==0){
					keywordEdit.setHint("添加助手好友，请输入QQ号");
				}else if(position==1){
					keywordEdit.setHint("添加助手好友，请输入助手ID");
				}else{
					keywordEdit.setHint("");
				}
				
				selectedType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
	}
	
	private void openHomePage(String userId) {
		HomePageActivity.start(SearchFriendActivity.this, StringUtils.parseLong(userId));
	}
	
	private void searchByHelperId(final String helperId) {
		showProgress("正在查找...");
		// On success the home page opens with the typed helper id itself, not a value taken from
		// the response.
		UserInfoScene scene = new UserInfoScene(StringUtils.toLongOrZero(helperId));
		scene.setListener(new OnNetEndListener() {
			@Override
			public void onNetEnd(int flag, int errCode, String errStr, JSONObject responseData, Object extra) {
				hideProgress();
				if(flag == 0 && errCode == 0 && responseData.optJSONObject("data") != null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							keywordEdit.setText("");
							openHomePage(helperId);
						}
					});
				} else {
					Toast.makeText(SearchFriendActivity.this, "没有查询到该助手ID信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		SceneCenter.getInstance().send(scene);
	}
	
	private void searchByQq(final String qq) {
		showProgress("正在查找...");
		UserByUinScene scene = new UserByUinScene(qq);
		scene.setListener(new OnNetEndListener() {
			@Override
			public void onNetEnd(int flag, int errCode, String errStr, final JSONObject responseData, Object extra) {
				hideProgress();
				if(flag == 0 && errCode == 0 && responseData.optJSONObject("data") != null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							keywordEdit.setText("");
							// For a QQ search the user id comes from the response's data.userId
							// field, because the QQ number is not the id the home page uses.
							openHomePage(responseData.optJSONObject("data").optString("userId"));
						}
					});
				} else {
					// The failure message follows selectedType as it is when the response arrives,
					// which may differ from the type used to send the search.
					if(selectedType == 0){
						 Toast.makeText(SearchFriendActivity.this, "没有查询到该QQ号信息", Toast.LENGTH_SHORT).show();
					}else if(selectedType == 1){
						Toast.makeText(SearchFriendActivity.this, "没有查询到该助手ID信息", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		SceneCenter.getInstance().send(scene);
	}
}
