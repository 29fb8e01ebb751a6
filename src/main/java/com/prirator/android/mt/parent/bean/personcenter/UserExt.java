/*
 * Holds a parent's profile: the account name and whether it was already changed, the mobile
 * number, the relation to the children, a custom relation name, and the list of children. The
 * nested Relation enum is used both by the parent record and by each Child, and Child carries the
 * student id, name, class id and extra permission strings.
 */
package com.prirator.android.mt.parent.bean.personcenter;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：家长的个人信息(账号、手机、与孩子的关系)及其孩子
 */
public class UserExt implements Serializable {

    /**
     * 账号
     */
    private String userName;
    /**
     * 账号是否已修改过(只能修改一次)
     */
    private boolean userNameChanged;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 与孩子的关系
     */
    private Relation relation;
    /**
     * 自定义关系的名称
     */
    private String relationName;
    /**
     * 孩子
     */
    private List<Child> children;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean getUserNameChanged() {
        return userNameChanged;
    }

    public void setUserNameChanged(boolean userNameChanged) {
        this.userNameChanged = userNameChanged;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Relation getRelation() {
        return relation;
    }

    /**
     * The relation may be null as well as ERROR, and these are different states; a switch on a
     * null relation throws NullPointerException.
     */
    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public List<Child> getChildren() {
        return children;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
    }

    /**
     * 家长与孩子的关系
     */
    public enum Relation {
        /**
         * Java serialization matches enum constants by name, so renaming one breaks reading stored
         * objects; ordinal() follows declaration order, with CUSTOM at 0.
         */
        CUSTOM,
        FATHER,
        MATHER,
        GRANDDAD,
        GRANDMAMI,
        GRANDFATHER,
        GRANDMOTHER,
        /** no relation chosen yet */
        ERROR
    }

    /**
     * 家长的一个孩子
     */
    public static class Child implements Serializable {
        /**
         * 学生id
         */
        private String id;
        /**
         * 学生姓名
         */
        private String name;
        /**
         * 班级id(绑定时为班级编码)
         */
        private String clazzId;
        /**
         * 扩展权限，如 "anbao" 开通平安校园
         */
        private String[] extendPerm;
        /**
         * 家长与孩子的关系
         */
        private Relation relation;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getClazzId() {
            return clazzId;
        }

        public void setClazzId(String clazzId) {
            this.clazzId = clazzId;
        }

        /**
         * Returns the array itself, so a caller that writes into it changes this child's
         * permissions; it is null until set, and finding a permission such as "anbao" means
         * scanning the elements with equals.
         */
        public String[] getExtendPerm() {
            return extendPerm;
        }

        public void setExtendPerm(String[] extendPerm) {
            this.extendPerm = extendPerm;
        }

        /**
         * Each child has its own relation, separate from the parent-level relation in UserExt, so
         * the two can differ.
         */
        public Relation getRelation() {
            return relation;
        }

        public void setRelation(Relation relation) {
            this.relation = relation;
        }
    }
}
