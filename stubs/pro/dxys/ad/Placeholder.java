package pro.dxys.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Ad SDK stand-in: the placeholder every ad shows. */
final class Placeholder {
    /** A solid "AD" block reporting clicks, over a button reporting the end; the app clears a finished ad. */
    static LinearLayout make(Context context, int colour, String word, Runnable click, Runnable end) {
        LinearLayout ad = new LinearLayout(context);
        ad.setOrientation(LinearLayout.VERTICAL);
        TextView block = new TextView(context);
        block.setText("AD");
        block.setTextColor(Color.WHITE);
        block.setBackgroundColor(colour);
        block.setMinHeight(160);
        block.setOnClickListener(v -> click.run());
        Button button = new Button(context);
        button.setText(word);
        button.setOnClickListener(v -> end.run());
        ad.addView(block, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ad.addView(button);
        return ad;
    }

    static void dialog(Activity activity, int width, int colour, Runnable click, Runnable end) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(make(activity, colour, "Close", click, () -> {
            dialog.dismiss();
            end.run();
        }));
        dialog.show();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
