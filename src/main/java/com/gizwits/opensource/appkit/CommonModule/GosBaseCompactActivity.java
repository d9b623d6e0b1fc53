package com.gizwits.opensource.appkit.CommonModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.youhone.giz.chlorop.R;

/**
 * 所有 Activity 的基类：保存信息、标题栏、错误提示
 */
public class GosBaseCompactActivity extends AppCompatActivity {

    /** 云端请求头里的 App ID */
    public static final String APPID = GosDeploy.APP_ID;

    /** 保存 Uid、Token 等信息的 SharedPreferences "set" */
    public SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spf = getSharedPreferences("set", Context.MODE_PRIVATE);
    }

    /**
     * 设置标题栏，在 setContentView 之后调用。布局里有 id 为 toolbar 的 Toolbar 时用它作标题栏，
     * 否则用主题自带的标题栏。
     *
     * @param HBE   返回按钮可点
     * @param DSHE  显示返回箭头
     * @param Title 标题
     */
    public void setActionBar(Boolean HBE, Boolean DSHE, CharSequence Title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(HBE);
        actionBar.setDisplayHomeAsUpEnabled(DSHE);
        setTitle(Title);
    }

    public void setActionBar(Boolean HBE, Boolean DSHE, int Title) {
        setActionBar(HBE, DSHE, getText(Title));
    }

    /**
     * 返回箭头关闭当前界面；自己处理返回键的子类不会走到这里。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 弹出错误码对应的提示，并返回提示文字
     */
    public String toastError(GizWifiErrorCode errorCode) {
        String errorString;
        switch (errorCode) {
        case GIZ_SDK_SUCCESS:
            errorString = "操作成功";
            break;
        case GIZ_SDK_DEVICE_DID_INVALID:
            errorString = "设备不存在";
            break;
        default:
            errorString = "操作失败：" + errorCode.name();
            break;
        }
        Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
        return errorString;
    }
}
