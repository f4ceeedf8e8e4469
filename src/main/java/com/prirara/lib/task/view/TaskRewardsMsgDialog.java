/*
 * Shows a modal reward message built from TaskTextConfig texts plus the message passed in at
 * construction. onCreate inflates the layout, fills the views and then appends the message. Both
 * the button and the close icon just dismiss the dialog.
 */
package com.prirara.lib.task.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.lib.R;
import com.prirara.lib.task.manager.TaskTextConfig;

class TaskRewardsMsgDialog extends Dialog implements View.OnClickListener {

    private String mMsg;
    private TextView tvRewardsMsg;

    public TaskRewardsMsgDialog(Context context, int themeResId, String msg) {
        super(context, themeResId);
        mMsg = msg;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.magic_rewardsmsg_dialog);
        // A tap outside the dialog does not close it; the views wired in initView dismiss it.
        setCanceledOnTouchOutside(false);
        initView();
        showRewardsMsg();
    }

    private void initView() {
        TextView tvButton = this.findViewById(R.id.magic_tvButton);
        TextView tvCongratulations = this.findViewById(R.id.magic_tv_congratulations);
        ImageView ivClose = this.findViewById(R.id.magic_ivClose);
        // tvRewardsMsg is kept in a field because showRewardsMsg fills it after this method
        // returns. The congratulations and button views below are filled only if the layout
        // contains them.
        tvRewardsMsg = this.findViewById(R.id.magic_tv_rewards_msg);

        if (tvCongratulations!=null){
            tvCongratulations.setText(TaskTextConfig.getInstance().getCongratulationsText());
        }
        if (tvButton!=null){
            tvButton.setText(TaskTextConfig.getInstance().getButtonText());
            tvButton.setOnClickListener(this);
        }
        ivClose.setOnClickListener(this);
    }

    private void showRewardsMsg() {

        if (tvRewardsMsg!=null){
            // The prefix is joined directly to mMsg. TaskShowMsg passes text such as " 50 gold",
            // so the spacing comes from the message itself.
            tvRewardsMsg.setText(TaskTextConfig.getInstance().getRewardsPrefix() + mMsg);
        }
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }
        if (v.getId() == R.id.magic_tvButton) {
            dismiss();

        } else if (v.getId() == R.id.magic_ivClose) {
            dismiss();
        }

    }
}
