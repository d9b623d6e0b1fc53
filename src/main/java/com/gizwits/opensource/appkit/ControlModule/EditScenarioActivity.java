/*
 * Creates or edits a scenario on a central-control gateway device: its name, a weekday cycle mask
 * and a list of device actions. onCreate either loads a scenario from the intent or starts a new
 * one. It also fills the weekday buttons and binds the action list to ActionAdapter.
 * EditActionActivity results then change that same list in place. Save and delete build a byte
 * command through ProtocolUtils and write it under the "data" key. Each then shows a progress
 * dialog and posts a 5-second TIMEOUT message. didCentralReceiveData matches the reply bytes and
 * either finishes with RESULT_OK or reports failure, and cancelling the dialog removes the pending
 * timeout.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.adapter.ActionAdapter;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.appkit.view.MyListView;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.bean.Scenario;
import com.youhone.giz.chlorop.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EditScenarioActivity extends GosDeviceControlModuleBaseActivity implements View.OnClickListener {

    /**
     * Scenario type taken from the intent or the loaded scenario. Type 0 shows the weekday row
     * with a timing label, type 1 hides it with a delay label. The value is also passed to the
     * adapter and to new scenarios.
     */
    private int type;
    private boolean isAdd = false;
    private static final int REQUEST_ADD = 101;
    private static final int REQUEST_EDIT = 100;
    private GizWifiCentralControlDevice mDevice;
    private Scenario mScenario;
    private TextView txtTimeTips;
    private TextView txtSave;
    private Button btnMon, btnTue, btnWed, btnThu, btnFri, btnSat, btnSun;
    private Button btnDelete;
    private LinearLayout addAction;
    private Button[] weeks = new Button[7];
    private EditText edtName;
    private LinearLayout layCycle;
    private MyListView mListView;
    /**
     * Weekday mask sent as the cycle model, with bit 0 for Monday through bit 6 for Sunday, in the
     * same order as weeks. Bit 7 only comes from a loaded scenario and is cleared whenever a day
     * is selected.
     */
    private byte week;
    private ActionAdapter mAdapter;
    /**
     * The same list instance is handed to ActionAdapter, so onActivityResult edits it in place and
     * then only needs notifyDataSetChanged.
     */
    private List<DeviceAction> actions = new ArrayList<DeviceAction>();
    public ProgressDialog progressDialog;
    /**
     * Used as the Handler message code, not as a duration; the actual wait is the 5000 ms delay
     * given when a command is sent.
     */
    private static final int TIMEOUT = 300;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edt_scenario);
        // Default result, so leaving by back or after a timeout reports no change; only a success
        // reply overrides it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setProgressDialog();
        Intent intent = getIntent();
        // The device comes from a static field on the base activity, not from the intent. A null
        // device only produces a toast here, but save and delete write to it directly, so it must
        // be set before those buttons are used.
        mDevice = (GizWifiCentralControlDevice) GosDeviceModuleBaseCompactActivity.device;
        isAdd = intent.getBooleanExtra("isAdd", false);
        layCycle = (LinearLayout) findViewById(R.id.lay_cycle);
        if (mDevice == null) {
            Toast.makeText(EditScenarioActivity.this, "出现异常", Toast.LENGTH_SHORT).show();
        } else {
            mDevice.setListener(gizWifiCentralControlDeviceListener);
        }
        addAction = (LinearLayout) findViewById(R.id.linear_add_action);
        txtTimeTips = (TextView) findViewById(R.id.time_tips);
        txtSave = (TextView) findViewById(R.id.toolbar_save);
        edtName = (EditText) findViewById(R.id.edt_name);
        btnMon = (Button) findViewById(R.id.week1);
        btnTue = (Button) findViewById(R.id.week2);
        btnWed = (Button) findViewById(R.id.week3);
        btnThu = (Button) findViewById(R.id.week4);
        btnFri = (Button) findViewById(R.id.week5);
        btnSat = (Button) findViewById(R.id.week6);
        btnSun = (Button) findViewById(R.id.week7);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        mListView = (MyListView) findViewById(R.id.list_action);
        btnDelete.setOnClickListener(this);
        addAction.setOnClickListener(this);
        btnMon.setOnClickListener(this);
        btnTue.setOnClickListener(this);
        btnWed.setOnClickListener(this);
        btnThu.setOnClickListener(this);
        btnFri.setOnClickListener(this);
        btnSat.setOnClickListener(this);
        btnSun.setOnClickListener(this);
        weeks[0] = btnMon;
        weeks[1] = btnTue;
        weeks[2] = btnWed;
        weeks[3] = btnThu;
        weeks[4] = btnFri;
        weeks[5] = btnSat;
        weeks[6] = btnSun;
        txtSave.setOnClickListener(this);
        if (!isAdd) {
            mScenario = (Scenario) intent.getSerializableExtra("scenario");
            try {
                // The zero padding of the 13-byte name is left out of the title and the name field.
                setActionBar(true, true, new String(mScenario.getScenarioName(), "utf-8").trim());
                edtName.setText(new String(mScenario.getScenarioName(), "utf-8").trim());
            } catch (UnsupportedEncodingException e) {
                setActionBar(true, true, "情景模式");
            }
            byte cycle = mScenario.getCycleModel();
            System.out.println("cycle==" + cycle);
            // Replays the stored cycle through onClick so each button's selected state and the
            // week mask are built exactly as by hand; a cycle of 0x05 clicks Monday and Wednesday
            // and leaves week at 0x05.
            for (int i = 0; i < 7; i++) {
                if (((cycle >> i) & 0x01) == 1) {
                    onClick(weeks[i]);
                }
            }
            // Clicking a day clears bit 7, so when the stored cycle has that bit the whole byte is
            // copied back afterwards; for 0x85 the loop yields 0x05 and this line restores 0x85.
            if ((cycle & 0x80) > 0) {
                week = cycle;
            }
            // In edit mode the adapter and all later changes work on the loaded scenario's own
            // action list.
            actions = mScenario.getActionList();
        } else {
            setActionBar(true, true, "情景模式");
            // A new scenario has nothing on the device to delete yet, and its type comes from the
            // caller, defaulting to 0.
            btnDelete.setVisibility(View.GONE);
            mScenario = new Scenario();
            type = intent.getIntExtra("scenarioType", 0);
            mScenario.setScenarioType(type);
        }
        type = mScenario.getScenarioType();
        // A type other than 0 or 1 leaves the cycle row and label as the layout defines them.
        switch (type) {
        case 0:
            layCycle.setVisibility(View.VISIBLE);
            txtTimeTips.setText("定时时间");
            break;
        case 1:
            layCycle.setVisibility(View.GONE);
            txtTimeTips.setText("延时时间");
            break;
        }
        mAdapter = new ActionAdapter(this, actions, mDevice, type);
        mListView.setAdapter(mAdapter);
        // Tapping an action opens EditActionActivity with its position, so the result can replace
        // or remove that same list entry.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EditScenarioActivity.this, EditActionActivity.class);
                intent.putExtra("isAdd", false);
                intent.putExtra("position", position);
                intent.putExtra("scenarioType", mScenario.getScenarioType());
                intent.putExtra("action", (DeviceAction) parent.getItemAtPosition(position));
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
    }
    
    @Override
    protected void onResume() {
        // Re-registers the device listener each time the screen comes back to the front, so
        // replies reach this activity even if another screen set its own listener meanwhile.
        JPushInterface.onResume(this);
        if (mDevice != null) {
            mDevice.setListener(gizWifiCentralControlDeviceListener);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDevice = null;
        // Drops any pending TIMEOUT message so the handler cannot cancel a dialog or show a toast
        // for a finished activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an edit request, RESULT_OK replaces the action at the returned position and result
        // code 1 removes it. A missing position extra falls back to 0.
        if (resultCode == RESULT_OK || resultCode == 1) {
            if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
                DeviceAction action = (DeviceAction) data.getSerializableExtra("action");
                int position = data.getIntExtra("position", 0);
                actions.set(position, action);
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_EDIT && resultCode == 1) {
                int position = data.getIntExtra("position", 0);
                actions.remove(position);
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
                // An add returns an array, so several actions may be appended at once. The
                // 8-action limit is checked only before launching, via hasCount.
                DeviceAction[] action = (DeviceAction[]) data.getSerializableExtra("action");
                for (DeviceAction deviceAction : action) {
                    actions.add(deviceAction);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }	

    @Override
    public void setProgressDialog() {
        progressDialog = new ProgressDialog(EditScenarioActivity.this);
        String loadingText = getString(R.string.loadingtext);
        progressDialog.setMessage(loadingText);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.dismiss();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeMessages(TIMEOUT);
            }
        });
    }

    @Override
    protected void didCentralReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        super.didCentralReceiveData(result, device, dataMap, sn);
        // Stored for the base class before getDataFromDataMap runs; the reply bytes are then read
        // from receiveDataMap under the data key.
        deviceDataMap = dataMap;
        if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
            if (getDataFromDataMap()) {
                byte[] receive = (byte[]) receiveDataMap.get("data");
                if (receive != null) {
                    // The length check guarantees bytes 2 and 3 exist. Byte 2 is matched against
                    // 0x31, 0x51 and 0x61 for add, edit and delete replies, and byte 3 against
                    // 0x01 for success and 0x00 for failure. Success closes the screen with
                    // RESULT_OK; failure keeps it open for another try. Any other pair leaves the
                    // dialog up until the timeout.
                    if (receive.length > 3) {
                        if (receive[2] == 0x31 && receive[3] == 0x01) {
                            progressDialog.cancel();
                            Toast.makeText(EditScenarioActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else if (receive[2] == 0x31 && receive[3] == 0x00) {
                            progressDialog.cancel();
                            Toast.makeText(EditScenarioActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                        } else if (receive[2] == 0x51 && receive[3] == 0x01) {
                            progressDialog.cancel();
                            Toast.makeText(EditScenarioActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else if (receive[2] == 0x51 && receive[3] == 0x00) {
                            progressDialog.cancel();
                            Toast.makeText(EditScenarioActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        } else if (receive[2] == 0x61 && receive[3] == 0x00) {
                            progressDialog.cancel();
                            Toast.makeText(EditScenarioActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        } else if (receive[2] == 0x61 && receive[3] == 0x01) {
                            progressDialog.cancel();
                            Toast.makeText(EditScenarioActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Set after the switch if any weekday button is selected.
        boolean isSelected = false;
        switch (v.getId()) {
        // Each day button toggles its state. Selecting it sets that day's bit and clears bit 7,
        // while deselecting it clears only that day's bit. For example, from 0x80, selecting
        // Tuesday gives 0x02 and deselecting it again gives 0x00.
        case R.id.week1:
            btnMon.setSelected(!btnMon.isSelected());
            if (btnMon.isSelected()) {
                week &= 0x7F;
                week |= 0x01;
            } else {
                week &= 0xFE;
            }
            break;
        case R.id.week2:
            btnTue.setSelected(!btnTue.isSelected());
            if (btnTue.isSelected()) {
                week &= 0x7F;
                week |= 0x02;
            } else {
                week &= 0xFD;
            }
            break;
        case R.id.week3:
            btnWed.setSelected(!btnWed.isSelected());
            if (btnWed.isSelected()) {
                week &= 0x7F;
                week |= 0x04;
            } else {
                week &= 0xFB;
            }
            break;
        case R.id.week4:
            btnThu.setSelected(!btnThu.isSelected());
            if (btnThu.isSelected()) {
                week &= 0x7F;
                week |= 0x08;
            } else {
                week &= 0xF7;
            }
            break;
        case R.id.week5:
            btnFri.setSelected(!btnFri.isSelected());
            if (btnFri.isSelected()) {
                week &= 0x7F;
                week |= 0x10;
            } else {
                week &= 0xEF;
            }
            break;
        case R.id.week6:
            btnSat.setSelected(!btnSat.isSelected());
            if (btnSat.isSelected()) {
                week &= 0x7F;
                week |= 0x20;
            } else {
                week &= 0xDF;
            }
            break;
        case R.id.week7:
            btnSun.setSelected(!btnSun.isSelected());
            if (btnSun.isSelected()) {
                week &= 0x7F;
                week |= 0x40;
            } else {
                week &= 0xBF;
            }
            break;
        case R.id.linear_add_action:
            // A scenario holds at most eight actions; the count already present goes to the action
            // screen as hasCount.
            if (actions.size() >= 8) {
                Toast.makeText(EditScenarioActivity.this, "最多只能定义8个动作", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(EditScenarioActivity.this, EditActionActivity.class);
            intent.putExtra("isAdd", true);
            intent.putExtra("scenarioType", mScenario.getScenarioType());
            intent.putExtra("hasCount", actions.size());
            startActivityForResult(intent, REQUEST_ADD);
            break;
        case R.id.btn_delete:
            AlertDialog.Builder builder = new AlertDialog.Builder(EditScenarioActivity.this);
            builder.setTitle("提示");
            builder.setMessage("确认删除该情景吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The timeout is posted before the write, so a reply that never arrives still
                    // closes the dialog after 5 s.
                    handler.sendEmptyMessageDelayed(TIMEOUT, 5 * 1000);
                    progressDialog.show();
                    // 删除该情景
                    ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
                    // Only the scenario id is sent; the reply is handled in didCentralReceiveData
                    // under code 0x61.
                    byte[] commandBuf = ProtocolUtils.getInstance().deleteScenario(mScenario.getId());
                    command.put("data", commandBuf);
                    mDevice.write(command, 0);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            break;
        case R.id.toolbar_save:
            String name = edtName.getText().toString();
            ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
            Scenario addScenario = new Scenario();
            try {
                // The limit counts UTF-8 bytes, not characters: four Chinese characters take 12
                // bytes and pass, while five take 15 and are rejected.
                if (name.getBytes("utf-8").length > 13) {
                    Toast.makeText(EditScenarioActivity.this, "名称长度过长", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    addScenario.setScenarioName(name.getBytes("utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.out.println("actions.size()==" + actions.size());
            // Builds a fresh Scenario from the current screen state rather than changing
            // mScenario, so an unsent or failed save leaves the loaded copy as it was. The action
            // count is cast to a byte, which the eight-action limit keeps small.
            addScenario.setCycleModel(week);
            addScenario.setActionCount((byte) actions.size());
            addScenario.setActionList(actions);
            // A new scenario starts enabled with the type from the intent. An edit keeps the
            // loaded id, enabled flag and type, so only the name, cycle and actions change.
            if (isAdd) {
                addScenario.setEnable(true);
                addScenario.setScenarioType(type);
                command.put("data", ProtocolUtils.getInstance().addScenario(addScenario));
            } else {
                addScenario.setId(mScenario.getId());
                addScenario.setEnable(mScenario.isEnable());
                addScenario.setScenarioType(mScenario.getScenarioType());
                command.put("data", ProtocolUtils.getInstance().editScenario(addScenario));
            }
            // After the write, the dialog blocks input and a 5 s TIMEOUT is posted; a reply
            // cancels the dialog, which removes that message.
            mDevice.write(command, 0);
            progressDialog.show();
            handler.sendEmptyMessageDelayed(TIMEOUT, 5000);
            break;
        }
        // Runs after every click, including save, delete and add. When no day is selected the mask
        // keeps only bit 7, clearing any day bits not backed by a selected button.
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i].isSelected()) {
                isSelected = true;
                break;
            }
        }
        if (isSelected == false) {
            week &= 0x80;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bConsumed = false;
        int id = item.getItemId();
        // The toolbar up arrow acts like back, so the result stays RESULT_CANCELED unless a
        // success reply has already set it.
        if (id == android.R.id.home) {
            onBackPressed();
            bConsumed = true;
        } else {
            bConsumed = super.onOptionsItemSelected(item);
        }
        return bConsumed;
    }

    /**
     * Handles the TIMEOUT message posted by save and delete. It acts only while the dialog is
     * still showing, since a reply would already have cancelled the dialog and removed the
     * message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case TIMEOUT:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    Toast.makeText(EditScenarioActivity.this, "发送命令超时", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };
}
