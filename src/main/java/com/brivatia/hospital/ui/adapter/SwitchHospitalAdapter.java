/*
 * Shows HospitalInfoModel entries for choosing a hospital: name, phone, address and an icon loaded
 * through Universal Image Loader. Rows come from the list passed to ArrayAdapter, which getItem
 * reads, and each row is built from the layout resource given to the constructor.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.HospitalInfoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SwitchHospitalAdapter extends ArrayAdapter<HospitalInfoModel> {

    private LayoutInflater mInflater;
    private int mResourceId;
    private List<HospitalInfoModel> mData;

    public SwitchHospitalAdapter(Context context, int resource, List<HospitalInfoModel> objects) {
        super(context, resource, objects);
        mInflater= LayoutInflater.from(context);
        mResourceId=resource;
        mData=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; new ones come from the constructor's resource id, which must
        // contain the four views looked up below.
        if(convertView==null){
            convertView=mInflater.inflate(mResourceId,null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.switchHospitalName);
        TextView tvTel = (TextView) convertView.findViewById(R.id.switchHospitalPhone);
        TextView tvAddr = (TextView) convertView.findViewById(R.id.switchHospitalAddr);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.switchHospitalIcon);

        HospitalInfoModel info = getItem(position);
        // The icon URL is a fixed server path with the model's image file name appended, and
        // ImageLoader fills ivIcon asynchronously.
        ImageLoader.getInstance().displayImage("http://203.0.113.10:8089/HospitalWapServer/adminpage/page/report/attachment/"+info.getImage(),ivIcon);
        tvName.setText(info.getName());
        tvTel.setText(info.getTel());
        tvAddr.setText(info.getAddress());
        return convertView;
    }
}
