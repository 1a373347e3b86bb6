package de.renberel.licensing;

public final class R {

    public static final class id {
        public static final int checkBoxRemember = 2131427401;
        public static final int editEmailAddress = 2131427399;
        public static final int editPassword = 2131427400;
    }

    public static final class layout {
        public static final int authenticate = 2130903065;
    }

    public static final class string {
        public static final int login_button_cancel = 2131493199;
        public static final int login_button_login = 2131493198;
        public static final int login_dialog_emailAddress = 2131493195;
        public static final int login_dialog_intro = 2131493194;
        public static final int login_dialog_password = 2131493196;
        public static final int login_dialog_remember = 2131493197;
        public static final int login_dialog_title = 2131493193;
    }
}
