/*
 * Adds a floating action menu, a full-screen overlay and a draggable "more" button to a
 * bridge-hosted activity, and sends the back key and activity results to a WebEngine. The menu,
 * overlay, drag button and their click handling are active only while AppConfig.isUseMenu()
 * returns true. onCreate creates the engine, and initView must run before the menu fields are set;
 * the open and close helpers check those fields for null. The drag button, the menu key before
 * Lollipop and overlay clicks share dragButtonPressedTime, so any of these actions within 500 ms
 * of the last one is ignored. onPause closes the menu and saves the drag button's position, which
 * onResume restores.
 */
package kr.co.tormenex.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import app.bridge.host.BridgeActivity;
import kr.co.tormenex.ui.layout.DragFloatingActionButton;
import kr.co.tormenex.ui.popup.AppConfig;
import kr.co.tormenex.ui.popup.ConfirmDialog;
import kr.co.tormenex.ui.popup.ServerSettingDialog;
import kr.co.tormenex.ui.webengine.WebEngine;
import kr.co.tormenex.ui.webengine.WebEngineFactory;
import kemp.core.KempSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 컨테이너 액티비티에서 메뉴 기능을 사용 하기 위한  인터페이스와 에러처리
 */
public class MainMenuActivity extends BridgeActivity implements View.OnClickListener{
    /**
     * The dialog last shown by showSettingsDialog; the back key hides it while it is showing.
     */
    protected ConfirmDialog currentDialog;

    protected FloatingActionMenu menu;
    protected FloatingActionButton mamButton, myInfoButton, settingsButton;

    // 더 보기 버튼 숨기기 위한 드래그 버튼
    protected DragFloatingActionButton dragButton;
    // 메뉴가 열렸을 때 다른 부분을 클릭 방지 하기 위한 레이아웃
    protected View menuLayout;

    /**
     * Created in onCreate; it receives back presses that the bridge does not handle, and every
     * activity result.
     */
    public WebEngine mClientEngine;

    /**
     * Minimum gap in milliseconds between menu actions, measured against dragButtonPressedTime.
     */
    public static final long DRAG_BUTTON_INTERVAL_TIME = 500l;
    /**
     * Time in milliseconds of the last menu open, or of a close through the overlay. It starts at
     * 0, so the first press always passes, because the current time minus 0 is far above 500.
     */
    public long dragButtonPressedTime =0l;

    // 메뉴 끄기
    protected void closeMenu(){
        if (AppConfig.isUseMenu()){
            if(menu != null && menu.isOpened()){
                // The animated close fires the toggle listener set in initView, which shows the
                // drag button again.
                menu.close(true);
            }

            // Runs even when the menu was already closed, so the overlay never stays up on its
            // own.
            hideMenuLayout();
        }
    }

    // Back 키 처리, 홈 화면이 보일때 Minimize 하는 기능
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of back and menu is handled. Their ACTION_UP returns true without
        // calling super, so it is consumed here; keys other than back and menu go to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                if (menu != null && menu.isOpened()){
                    // 메뉴가 열린경우 메뉴 접음
                    closeMenu();
                    return false;
                }else if(currentDialog != null && currentDialog.isShowing()){
                    // 모달 창 열린경우 닫음
                    currentDialog.hide();
                    return false;
                }
                // 먼저 체크후 이벤트를 있으면 아래와 같이 실행해 줘야한다.
                if (useBackBridge() || mClientEngine.onBackPressed()){
                    return true;
                }else {
                    finish();
                    return false;
                }
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){ //안드로이드 5 미만에서만
                if(AppConfig.isUseMenu() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    // 500ms 의 인터벌을 두고 메뉴 호출 동작이 수행되도록 처리한다.
                    if (DRAG_BUTTON_INTERVAL_TIME > (System.currentTimeMillis() - dragButtonPressedTime)){
                        return true;
                    }
                    // 더보기 버튼을 눌렸을 때
                    if(dragButton != null) dragButton.setVisibility(View.GONE);
                    openMenu();
                    dragButtonPressedTime = System.currentTimeMillis();
                }
            }
        }

        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || super.dispatchKeyEvent(event);
    }

    // 메뉴 Overlap Layout 을 숨기는 함수
    protected void hideMenuLayout(){
        if (AppConfig.isUseMenu() ){
            if(menuLayout != null){
                // Drops any listener left on the overlay's animator before hiding it.
                menuLayout.animate().setListener(null);
                menuLayout.setClickable(false);
                menuLayout.setVisibility(View.GONE);
            }
        }
    }

    // 메뉴 펼치기
    protected void openMenu(){
        if(AppConfig.isUseMenu()){
            if(menu != null) menu.open(true);
            showMenuLayout();
        }
    }

    // 메뉴 Overlap Layout 을 보여주는 함수
    protected void showMenuLayout(){
        if(AppConfig.isUseMenu()){
            if(menuLayout != null){
                menuLayout.setClickable(true);
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 서버주소를 설정하는 다이얼로그를 생성하는 함수
    protected void showSettingsDialog() {
        // Kept in currentDialog so the back key can close it.
        currentDialog = new ServerSettingDialog(this, 109, this);
        currentDialog.show();
        // If the dialog is cancelled while KempSession still has no home URL, the activity
        // finishes.
        currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                String address = KempSession.getInstance().getHomeURL();
                if(address == null){
                    MainMenuActivity.this.finish();
                }
            }
        });
    }

    // 드로어(메뉴)를 초기화하는 함수
    protected void initView(){
        if (AppConfig.isUseMenu()){
            menu = (FloatingActionMenu) findViewById(Ids.floating_action_menu);
            // Only the closing transition is handled here, so the drag button returns and the
            // overlay hides however the menu was closed.
            menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if(!opened){
                        // 드래그 버튼 나타나 함
                        if(dragButton != null) dragButton.setVisibility(View.VISIBLE);
                        // 메뉴 Overlap Layout 숨김
                        hideMenuLayout();
                    }
                }
            });
            mamButton = (FloatingActionButton) findViewById(Ids.floating_action_menu_mam);
            myInfoButton = (FloatingActionButton) findViewById(Ids.floating_action_menu_my_info);
            settingsButton = (FloatingActionButton) findViewById(Ids.floating_action_menu_settings);
            dragButton = (DragFloatingActionButton) findViewById(Ids.floating_action_menu_drag);

            menuLayout = findViewById(Ids.menu_layout);
            menuLayout.setClickable(false);
            // The settings button starts hidden, and nothing shown here makes it visible again.
            settingsButton.setVisibility(View.GONE);

            // Each button gets the primary color when normal and the transparent variant for
            // pressed and ripple.
            mamButton.setColorNormal(getResources().getColor(ColorResources.colorPrimary));
            mamButton.setColorPressed(getResources().getColor(ColorResources.colorPrimaryTrans));
            mamButton.setColorRipple(getResources().getColor(ColorResources.colorPrimaryTrans));

            myInfoButton.setColorNormal(getResources().getColor(ColorResources.colorPrimary));
            myInfoButton.setColorPressed(getResources().getColor(ColorResources.colorPrimaryTrans));
            myInfoButton.setColorRipple(getResources().getColor(ColorResources.colorPrimaryTrans));

            settingsButton.setColorNormal(getResources().getColor(ColorResources.colorPrimary));
            settingsButton.setColorPressed(getResources().getColor(ColorResources.colorPrimaryTrans));
            settingsButton.setColorRipple(getResources().getColor(ColorResources.colorPrimaryTrans));

            // Only the drag button is null-checked; the other views are assumed present in the
            // layout.
            if(dragButton != null){
                dragButton.setColorNormal(getResources().getColor(ColorResources.colorPrimary));
                dragButton.setColorPressed(getResources().getColor(ColorResources.colorPrimaryTrans));
                dragButton.setColorRipple(getResources().getColor(ColorResources.colorPrimaryTrans));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, including request code 4100 from the my-info screen.
        mClientEngine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if(AppConfig.isUseMenu()){
            int viewId = view.getId();
            if (viewId == Ids.floating_action_menu_my_info){
                // 메뉴 닫음
                closeMenu();
                Intent intent = new Intent(this, MyInfoActivity.class);
                JSONObject userModelJson = KempSession.getInstance().getUserModelJson();
                // Without a user model nothing starts, but the menu is already closed.
                if (userModelJson != null ){
                    // If any of the four keys is missing, getString throws, the stack trace is
                    // printed and no activity starts, because the start comes after all the puts.
                    try {
                        intent.putExtra(MyInfoActivity.Extra_UserID, userModelJson.getString("userID"));
                        intent.putExtra(MyInfoActivity.Extra_UserName, userModelJson.getString("name"));
                        intent.putExtra(MyInfoActivity.Extra_GroupName, userModelJson.getString("groupName"));
                        intent.putExtra(MyInfoActivity.Extra_Email, userModelJson.getString("email"));
                        startActivityForResult(intent, 4100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (viewId == Ids.floating_action_menu_drag) {

                // 500ms 의 인터벌을 두고 메뉴 호출 동작이 수행되도록 처리한다.
                if (DRAG_BUTTON_INTERVAL_TIME > (System.currentTimeMillis() - dragButtonPressedTime)){
                    return;
                }

                // 더보기 버튼을 눌렸을 때
                view.setVisibility(View.GONE);
                openMenu();
                dragButtonPressedTime = System.currentTimeMillis();
            } else if (viewId == Ids.menu_layout) {

                // 500ms 의 인터벌을 두고 메뉴 호출 동작이 수행되도록 처리한다.
                if (DRAG_BUTTON_INTERVAL_TIME > (System.currentTimeMillis() - dragButtonPressedTime)){
                    return;
                }
                // 메뉴가 열렸을 때 딴 부분을 눌렸을 때
                closeMenu();
                // Restamping here means reopening through the drag button is also held off for 500
                // ms.
                dragButtonPressedTime = System.currentTimeMillis();
            }else if(viewId == Ids.floating_action_menu_settings){
                // 서버네임 설정 화면 보여줌
                showSettingsDialog();
                // 메뉴 닫음
                closeMenu();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 엔진을 사용하는 부분은 아래와 같이 Create하고
        mClientEngine = new WebEngineFactory().getEngine(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        closeMenu();
        if(AppConfig.isUseMenu()){
            if(dragButton != null) dragButton.savePosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppConfig.isUseMenu()){
            if(dragButton != null) dragButton.restorePosition();
        }

    }
}
