/*
 * Shows the software and hardware version text for a device control screen. The software version
 * is read from the app's package info when the view is created. The hardware version arrives later
 * through onReceiveData, once the fragment has registered itself with the host activity on resume
 * and, if a ControlListener is set, asked for the device status. Title and icon id are plain
 * values that the host can read and set.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gizwits.opensource.listener.ControlListener;
import com.gizwits.opensource.listener.ReceiveListener;
import com.youhone.giz.chlorop.R;

import java.util.concurrent.ConcurrentHashMap;

public class InfoFragment extends GosDeviceControlModuleFragment implements ReceiveListener {

    private TextView verSoft, verHard;
    private String title;
    private int iconId;
    private ControlListener mControlListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_info, container, false);
        verSoft = (TextView)view.findViewById(R.id.ver_soft);
        verHard = (TextView)view.findViewById(R.id.ver_hard);
        verSoft.setText(getVersion());
        return view;
    }

    @Override
    public void onResume() {
        // The cast expects the host to be a GosDeviceControlActivity; any other host throws
        // ClassCastException.
        if(getActivity() != null)
            ((GosDeviceControlActivity)getActivity()).setReceiveListener(this);
        // Registers as the receiver before asking for status, so a reply that comes through
        // onReceiveData finds this fragment.
        if(mControlListener != null) {
            mControlListener.toGetStatus();
        }
        super.onResume();
    }

    public void setControlListener(ControlListener controlListener) {
        this.mControlListener = controlListener;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getIconId() {
        return iconId;
    }
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public void onReceiveData(ConcurrentHashMap<String, Object> deviceDataMap) {
        // Ignores reports while the fragment is detached or before its view exists. Only a
        // non-null hardwareVersion changes the text.
        if (getActivity() != null) {
            if (deviceDataMap != null) {
                if (deviceDataMap.get("hardwareVersion") != null) {
                    if (verHard != null) {
                        System.out.println("收到返回了4");
                        verHard.setText("硬件版本号：" + deviceDataMap.get("hardwareVersion").toString());

                    }
                }
            }
        }
    }
    public String getVersion() {
        try {
            // Any failure, such as a missing package entry or a detached fragment, returns the
            // fallback text instead of throwing.
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            return "软件版本号：" + version;
        } catch (Exception e) {
            e.printStackTrace();
            return "软件版本号：无法读取";
        }
    }
}
