/*
 * Builds the default left-panel entries and keeps them in a static list. setLeftInfos appends four
 * entries to the given list, or to a new one, taking names from the landscape or portrait title
 * set chosen by SdkConfig.landscape. getInstance returns that stored list, and isUseLeft checks
 * its last entry's name.
 */
package com.ixvilia.bean;

import com.ixvilia.widget.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 设置默认的左侧栏信息
 */
public class LeftDialogInfo {
    private String id;
    private String name;
    private String desc;
    private String icon;
    private String url;
    private boolean frist;
    private boolean dot;
    private static List<LeftDialogInfo> leftInfos;
    /**
     * titles, titles_v and contents are read by the same index, so each needs at least
     * contents.length entries.
     */
    private static String[] titles = new String[]{"社区", "专属客服", "更多游戏", "玩家群"};
    private static String[] titles_v = new String[]{"VIP专属", "社区", "专属客服", "玩家群"};
    private static String[] contents = new String[]{"找到与你一起玩的伙伴", "7*24小时专属服务", "", ""};

    /**
     * Throws if setLeftInfos was never called, because leftInfos is still null. Compares the last
     * entry with the last default title of the set chosen by landscape.
     */
    public static boolean isUseLeft() {
        if (SdkConfig.landscape)
            return leftInfos.get(leftInfos.size() - 1).getName().equals(titles[titles.length - 1]);
        else
            return leftInfos.get(leftInfos.size() - 1).getName().equals(titles_v[titles_v.length - 1]);
    }

    private LeftDialogInfo() {
    }

    /**
     * Appends to the caller's list instead of copying it, so that list becomes the stored one, and
     * passing it twice adds the four defaults twice.
     */
    public static void setLeftInfos(List<LeftDialogInfo> infos) {
        if (infos == null) {
            infos = new ArrayList<LeftDialogInfo>();
        }
        for (int i = 0; i < contents.length; i++) {
            LeftDialogInfo dialogInfo = new LeftDialogInfo();
            dialogInfo.setName(SdkConfig.landscape ? titles[i] : titles_v[i]);
            dialogInfo.setDesc(contents[i]);
            if(i==0){
                // Only the first entry takes the community tip flag; the others always get false.
                dialogInfo.setDot(Tips.getInstance().isCommunityTip());
            }else{
                dialogInfo.setDot(false);
            }
            infos.add(dialogInfo);
        }
        leftInfos = infos;

    }

    public static List<LeftDialogInfo> getInstance() {
        return leftInfos;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDot() {
        return dot;
    }

    public boolean isFrist() {
        return frist;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDot(boolean dot) {
        this.dot = dot;
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
