/*
 * Holds home page settings as plain fields: a name, several GUID strings and four string lists.
 * Getters return the stored references as set, so unset fields come back null and callers must
 * check them before use. Setters store the caller's list itself rather than a copy.
 */
package com.jalrotro.kommander.model;

import java.util.List;

public class HomePageConfig {

    private String strName;
    private String strServerGuid;
    private String strGuidPage;

    private String strSplicerGuid;

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrServerGuid() {
        return strServerGuid;
    }

    public void setStrServerGuid(String strServerGuid) {
        this.strServerGuid = strServerGuid;
    }

    public String getStrSplicerGuid() {
        return strSplicerGuid;
    }

    public void setStrSplicerGuid(String strSplicerGuid) {
        this.strSplicerGuid = strSplicerGuid;
    }

    public String getStrGuidPage() {
        return strGuidPage;
    }

    public void setStrGuidPage(String strGuidPage) {
        this.strGuidPage = strGuidPage;
    }

    public String getStrCommanderGuid() {
        return strCommanderGuid;
    }

    public void setStrCommanderGuid(String strCommanderGuid) {
        this.strCommanderGuid = strCommanderGuid;
    }

    private String strCommanderGuid;

    /**
     * Four string lists with capitalised names; each setter can assign without this. because its
     * lowercase parameter name differs in case and does not shadow the field.
     */
    private List<String> ListSendCard;
    private List<String> ListPower;
    private List<String> ListEnv;
    private List<String> ListCamera;

    public List<String> getListSendCard() {
        return ListSendCard;
    }

    public void setListSendCard(List<String> listSendCard) {
        ListSendCard = listSendCard;
    }

    public List<String> getListPower() {
        return ListPower;
    }

    public void setListPower(List<String> listPower) {
        ListPower = listPower;
    }

    public List<String> getListEnv() {
        return ListEnv;
    }

    public void setListEnv(List<String> listEnv) {
        ListEnv = listEnv;
    }

    public List<String> getListCamera() {
        return ListCamera;
    }

    public void setListCamera(List<String> listCamera) {
        ListCamera = listCamera;
    }


}
