/*
 * Pairs one entry record with one exit record. Either side may be null, for example a group that
 * has only an entry, so a reader must check both getters before use. Unlike ActionRecord, this
 * class is not Serializable.
 */
package com.prirator.android.mt.parent.bean.anbao.sign;

/**
 * 功能描述：一组进校/离校记录，任一项可以为空
 */
public class SignGroupBean {

    private ActionRecord signIn;
    private ActionRecord signOut;

    public ActionRecord getSignIn() {
        return signIn;
    }

    public void setSignIn(ActionRecord signIn) {
        this.signIn = signIn;
    }

    public ActionRecord getSignOut() {
        return signOut;
    }

    public void setSignOut(ActionRecord signOut) {
        this.signOut = signOut;
    }
}
