package uts.sdk.modules.tb5670SosAccessibility;

/**
 * 资源索引
 */
public final class R {
    private R(){}

    public static final class xml {
        public static int tb5670_accessibility_config = 2131820546;
        private xml() {}
    }

    public static final class string {
        public static int tb5670_sos_desc = 2131624262;
        public static int tb5670_sos_summary = 2131624263;
        private string() {}
    }
}
