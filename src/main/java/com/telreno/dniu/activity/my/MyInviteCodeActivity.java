/*
 * Shows the user's invite code and a horizontal pager of three card designs. Each card is drawn
 * with the user's avatar, name, code and a QR image. onCreate computes pixel sizes, fills
 * imageIds, looks up views and binds the header, in that order. Each share action first sets a
 * separate card layout to the snapped page's background and renders it into shareBitmap through
 * captureCard. It then sends that image to one of two share targets, copies the invite URL, or
 * saves the image after a storage permission request. qrCodeBitmap is shared by the header and the
 * pager items, created once and then reused.
 */
package com.telreno.dniu.activity.my;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.BitmapTarget;
import unnamed.ClipUtil;
import unnamed.DialogUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.CenterCropTransform;
import unnamed.ImageTransform;
import unnamed.Transition;
import unnamed.UserSession;
import unnamed.ViewClickListener;

/**
 * onClick handles only the copy-code label, and the share actions go through clickListener.
 */
public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener {
    public ImageView avatarImage;
    public TextView nameText;
    public TextView rateText;
    public TextView inviteCodeText;
    public RecyclerView recyclerView;
    public InviteCodeAdapter adapter;
    public LinearLayoutManager layoutManager;
    public PagerSnapHelper snapHelper;

    /**
     * Set by bindAccount from AppConfig.inviteBaseUrl and the user's code, together with the QR
     * bitmap; the copy-URL action copies it.
     */
    public String inviteUrl = "";
    /**
     * A margin that lets the first and last pages sit centred: half the screen width left over
     * after 210dp. On a 1080px screen at density 3 this is (1080 − 630) / 2 = 225px.
     */
    public int sidePadding;
    /**
     * The 15dp gap used as the margin between neighbouring pages.
     */
    public int itemSpacing;
    /**
     * Side length in pixels (66dp) of the QR bitmap; it must be set before bindAccount creates the
     * bitmap.
     */
    public int qrSize;
    /**
     * Drawable ids of the card backgrounds. Its size is the page count, and the snapped page's
     * index in it picks the share image's background.
     */
    public List<Integer> imageIds = new ArrayList<>();
    public View cardView, cardDivider;
    public ImageView cardIcon;
    public ImageView cardAvatarImage;
    public TextView greetingText, inviteCodeLabel;
    public ImageView qrImage;
    /**
     * shareBitmap is replaced on every share click and is what a later save writes. qrCodeBitmap
     * is created by whichever of bindAccount or the adapter's bindHeader first runs with a user
     * present, and that call also decides what it encodes.
     */
    public Bitmap shareBitmap, qrCodeBitmap;

    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Every action captures the card again first, so the image matches the page in view at
            // tap time; it is null if the capture failed.
            shareBitmap = captureCard();
            int id = v.getId();
            if (id == R.id.wechat_moments) {
                DialogUtil.shareImage(MyInviteCodeActivity.this,
                        0, shareBitmap);
            } else if (id == R.id.wechat_text) {
                DialogUtil.shareImage(MyInviteCodeActivity.this,
                        1, shareBitmap);
            } else if (id == R.id.copy_url_text) {
                ClipUtil.copyText(MyInviteCodeActivity.this, inviteUrl);
                showToast("复制成功");
            } else if (id == R.id.save_text) {
                // Saving waits for the permission result. Request code 98 routes it to
                // saveShareImage, which writes the bitmap captured here.
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 98);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite_code);
        // Sizes are computed before initViews and bindAccount, because the adapter's margins and
        // the QR bitmap use them.
        sidePadding = (ClipUtil.getScreenWidth(this) - ClipUtil.dp2px(this, 210)) / 2;
        itemSpacing = ClipUtil.dp2px(this, 15);
        qrSize = ClipUtil.dp2px(this, 66);
        // Fills the page list before the adapter is attached in initViews.
        initImageIds();
        initViews();
        bindAccount();
    }

    public final void initImageIds() {
        imageIds.add(R.drawable.bc_invite_1);
        imageIds.add(R.drawable.bc_invite_2);
        imageIds.add(R.drawable.bc_invite_3);
    }

    public final void initViews() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);
        avatarImage = findViewById(R.id.avatar_image);
        nameText = findViewById(R.id.name_text);
        rateText = findViewById(R.id.first_value_text);
        inviteCodeText = findViewById(R.id.invite_code_text);
        cardView = findViewById(R.id.card_layout);
        cardIcon = findViewById(R.id.card_image);
        cardDivider = findViewById(R.id.card_divider_image);
        cardAvatarImage = findViewById(R.id.avatar_image_2);
        greetingText = findViewById(R.id.text_greeting);
        qrImage = findViewById(R.id.qr_image);
        inviteCodeLabel = findViewById(R.id.invite_code_label);
        recyclerView = findViewById(R.id.recycler_view);
        // A horizontal list with PagerSnapHelper settles on one page at a time, and captureCard
        // asks the same helper which page that is.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        adapter = new InviteCodeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Tapping a page that is off centre scrolls it into the snapped position.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                recyclerView.smoothScrollToPosition(position);
            }
        });
        findViewById(R.id.add_code_text).setOnClickListener(this);
        findViewById(R.id.wechat_moments).setOnClickListener(clickListener);
        findViewById(R.id.wechat_text).setOnClickListener(clickListener);
        findViewById(R.id.copy_url_text).setOnClickListener(clickListener);
        findViewById(R.id.save_text).setOnClickListener(clickListener);
    }

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        super.onPermissionResult(requestCode, grantResults);
        // Only a granted result for request 98 saves; other request codes and denials do nothing
        // here.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 98) {
            saveShareImage();
        }
    }

    /**
     * Writes shareBitmap under a name made of "DNBShare", the current time in milliseconds and
     * ".jpg". A false return and any exception both show the failure toast.
     */
    public final void saveShareImage() {
        try {
            String fileName = "DNBShare" + System.currentTimeMillis() + ".jpg";
            if (ClipUtil.saveImage(this, shareBitmap, fileName)) {
                showToast("保存成功");
            } else {
                showToast("保存失败");
            }
        } catch (Exception e) {
            showToast("保存失败");
        }
    }

    /**
     * Copies whatever inviteCodeText currently holds, which bindAccount fills from the session
     * user.
     */
    public final void copyInviteCode() {
        ClipUtil.copyText(this, inviteCodeText.getText().toString());
        showToast("复制成功");
    }

    /**
     * Reports the adapter position of a tapped page.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * An inner class, so it reads the activity's imageIds, margins, qrSize and shared qrCodeBitmap
     * directly. Every page uses the same layout with a different background.
     */
    public class InviteCodeAdapter extends RecyclerView.Adapter<InviteCodeAdapter.InviteCodeViewHolder> {
        public Context context;
        public LayoutInflater inflater;
        public OnItemClickListener itemClickListener;

        public InviteCodeAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The page count follows imageIds, which holds three ids here.
            return imageIds.size();
        }

        @Override
        public InviteCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycle_item_my_invite_code, null);
            return new InviteCodeViewHolder(view);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(final InviteCodeViewHolder holder, int position) {
            int imageId = imageIds.get(position);
            // The container's parent must be a LinearLayout for this cast. Both margins are set on
            // every bind, because recycled holders would otherwise keep another position's values.
            // With three pages, page 0 gets sidePadding left and itemSpacing right, page 1 gets
            // itemSpacing on both sides, and page 2 gets itemSpacing left and sidePadding right.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemContainer.getLayoutParams();
            if (position == 0) {
                params.leftMargin = sidePadding;
            } else {
                params.leftMargin = itemSpacing;
            }
            if (position == imageIds.size() - 1) {
                params.rightMargin = sidePadding;
                // The last page hides its divider, and captureCard applies the same rule to the
                // share card.
                holder.itemDivider.setVisibility(View.GONE);
            } else {
                params.rightMargin = itemSpacing;
                holder.itemDivider.setVisibility(View.VISIBLE);
            }
            holder.itemContainer.setLayoutParams(params);
            bindHeader(holder);
            // The background is loaded as a bitmap without animation, center-cropped, passed
            // through the second transform, and set straight onto this holder's image when ready.
            ImageRequest<Integer> request = ImageLoader.with(context)
                    .load(imageId).asBitmap();
            request.dontAnimate();
            request.transform(new CenterCropTransform(context),
                    new ImageTransform(context, 12));
            request.into(new BitmapTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    holder.itemImage.setImageBitmap(bitmap);
                }
            });
        }

        /**
         * Fills a page's avatar, name and code from the session user; with no user the page keeps
         * its layout defaults. The QR bitmap is reused across pages instead of being built on each
         * bind.
         */
        public final void bindHeader(InviteCodeViewHolder holder) {
            if (UserSession.currentUser != null) {
                ImageLoader.load(context, UserSession.currentUser.getAvatar(),
                        holder.avatarImage);
                holder.itemNameText.setText("我是" + UserSession.currentUser.getNickname());
                holder.itemCodeText.setText("邀请码:" + UserSession.currentUser.getInviteCode());
                if (qrCodeBitmap == null) {
                    qrCodeBitmap = ClipUtil.createQrCode(UserSession.currentUser.getInviteCode(), qrSize);
                }
                holder.itemQrImage.setImageBitmap(qrCodeBitmap);
            }
        }

        public class InviteCodeViewHolder extends RecyclerView.ViewHolder {
            public View itemContainer, itemDivider;
            public ImageView itemImage;
            public ImageView avatarImage;
            public TextView itemNameText;
            public ImageView itemQrImage;
            public TextView itemCodeText;

            public InviteCodeViewHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.item_container);
                itemImage = itemView.findViewById(R.id.item_image);
                itemDivider = itemView.findViewById(R.id.item_divider_image);
                avatarImage = itemView.findViewById(R.id.item_avatar_image);
                itemNameText = itemView.findViewById(R.id.item_name_text);
                itemQrImage = itemView.findViewById(R.id.item_qr_image);
                itemCodeText = itemView.findViewById(R.id.item_code_text);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            int position = getAdapterPosition();
                            // Clicks are ignored when no listener is set or the holder's position
                            // is -1, meaning it has no adapter position.
                            if (position != View.NO_ID) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    }
                });
            }
        }
    }

    // renders the card of the currently snapped item into a bitmap for sharing
    public final Bitmap captureCard() {
        try {
            // Asks the same PagerSnapHelper that drives scrolling; if no page is snapped, v is
            // null and the catch makes the method return null.
            View v = snapHelper.findSnapView(layoutManager);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            // The layout position indexes imageIds, so the card gets the background of the page in
            // view.
            int position = params.getViewLayoutPosition();
            int imageId = imageIds.get(position);
            cardIcon.setImageResource(imageId);
            if (position == imageIds.size() - 1) {
                cardDivider.setVisibility(View.GONE);
            } else {
                cardDivider.setVisibility(View.VISIBLE);
            }
            // The cache is destroyed right after the bitmap is made, so the next capture renders
            // again with its new background.
            cardView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(cardView.getDrawingCache());
            cardView.destroyDrawingCache();
            return bitmap;
        } catch (Exception e) {

        }
        // Any failure ends here with null, and callers store that as shareBitmap.
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The only click routed here copies the invite code.
        if (id == R.id.add_code_text) {
            copyInviteCode();
        }
    }

    /**
     * Fills the header and the share card from the session user. With no user nothing is set,
     * inviteUrl keeps its initial value and no QR is made.
     */
    public final void bindAccount() {
        if (UserSession.currentUser != null) {
            nameText.setText(UserSession.currentUser.getNickname());
            ImageLoader.load(this, UserSession.currentUser.getAvatar(), avatarImage);
            rateText.setText(UserSession.currentUser.getRate() + "%");
            inviteCodeText.setText(UserSession.currentUser.getInviteCode());
            ImageLoader.load(this, UserSession.currentUser.getAvatar(), cardAvatarImage);
            greetingText.setText("我是" + UserSession.currentUser.getNickname());
            inviteCodeLabel.setText("邀请码:" + UserSession.currentUser.getInviteCode());
            // The URL and the QR are built only while no bitmap exists yet. The code goes in a
            // code query parameter, so a code AB12 gives the base URL followed by "?code=AB12".
            if (qrCodeBitmap == null) {
                inviteUrl = AppConfig.inviteBaseUrl +
                        "?code=" + UserSession.currentUser.getInviteCode();
                qrCodeBitmap = ClipUtil.createQrCode(inviteUrl, qrSize);
            }
            qrImage.setImageBitmap(qrCodeBitmap);
        }
    }
}
