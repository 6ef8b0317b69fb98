/*
 * Maps textual gift codes to an animation drawable and a premium flag. fromCode turns a code into
 * its constant. A constant's name is not always its code (kiss has code nu_hon), so lookups must
 * go through the code.
 */
package plus.stream.footballtip.support;

import com.soccer.gfb.R;

public enum GiftType {
    tuan_loc("tuan_loc", R.drawable.anim_gift_tuan_loc),
    gau_bong("gau_bong", R.drawable.anim_gift_gaubong),
    nguoi_tuyet("nguoi_tuyet", R.drawable.anim_gift_nguoi_tuyet),
    da_quy("da_quy", R.drawable.anim_gift_kimcuong, true),
    banh_s("banh", R.drawable.anim_gift_banh),
    bia("bia", R.drawable.anim_gift_bia),
    hoa("hoa", R.drawable.anim_gift_hoa),
    kiss("nu_hon", R.drawable.anim_gift_kiss),
    nuoc_hoa("nuoc_hoa", R.drawable.anim_gift_nuochoa),
    nhan("nhan", R.drawable.anim_gift_nhan),
    sieu_xe("sieu_xe", R.drawable.anim_gift_oto, true),
    son("son", R.drawable.anim_gift_son),
    phao_phut("phao_phut", R.drawable.anim_gift_phaophut, true),
    xe_may("xe_may", R.drawable.anim_gift_xemay, true),
    phao_hoa("phao_hoa", R.drawable.anim_gift_phaohoa, true),
    vo_tay("vo_tay", R.drawable.anim_gift_votay),
    tung_hoa("tung_hoa", R.drawable.anim_gift_tunghoa, true),
    ruou("ruou", R.drawable.anim_gift_ruou),
    tui("tui", R.drawable.anim_gift_tuixach),
    poop("poop", R.drawable.anim_gift_shit),
    dieu_cay("dieu_cay", R.drawable.anim_gift_dieucay),
    nem_dep("nem_dep", R.drawable.anim_gift_nemdep),
    ra_dao("ra_dao", R.drawable.anim_gift_radao),
    vao_bo("vao_bo", R.drawable.anim_gift_vaobo),
    cay_thong("cay_thong", R.drawable.anim_gift_cay_thong),
    mu_noel("mu_noel", R.drawable.anim_gift_mu_noel),
    /**
     * A resId of -1 marks a gift with no animation drawable, so callers must check for it before
     * using the value as a resource.
     */
    chuc_mung("chuc_mung", -1),

    canh_dao("canh_dao", R.drawable.anim_gift_hoa_dao),
    than_tai("than_tai", R.drawable.anim_gift_than_tai),
    lixi("li_xi", R.drawable.anim_gift_lixi),
    banh_chung("banh_chung", R.drawable.anim_gift_banh_chung),
    banh_tet("banh_tet", R.drawable.anim_gift_banh_tet),
    /**
     * Passing false matches the two-argument default, so this gift is not premium.
     */
    phao_tet("phao_tet", R.drawable.anim_gift_phao_tet, false),

    the_vang("the_vang", R.drawable.anim_gift_yellowcard),
    the_do("the_do", R.drawable.anim_gift_redcard),
    goal("ban_thang", R.drawable.anim_gift_goal, true),
    fault("pham_loi", R.drawable.anim_gift_fault);

    public String code;
    public int resId;
    /**
     * Set only through the three-argument constructor; otherwise it stays false.
     */
    public boolean premium = false;

    GiftType(String code, int resId) {
        this.code = code;
        this.resId = resId;
    }

    /**
     * Delegates to the two-argument constructor first, then overrides the default premium value.
     */
    GiftType(String code, int resId, boolean premium) {
        this(code, resId);
        this.premium = premium;
    }

    /**
     * Does a linear, case-insensitive scan over values(), so "BANH" returns banh_s. An unknown or
     * null code returns null, because equalsIgnoreCase(null) is false.
     */
    public static GiftType fromCode(String code) {
        for (GiftType item : GiftType.values()) {
            if (item.code.equalsIgnoreCase(code)) {
                return item;
            }
        }
        return null;
    }
}
