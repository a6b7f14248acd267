// Stand-in for Minecraft 1.20.1's Util; not part of the mod. It prints what it is asked to open.
package net.minecraft;

public class class_156 {
    public static class_158 method_668() {
        return class_158.field_1133;
    }

    public enum class_158 {
        field_1133;

        /**
         * This prints the URL, where Minecraft opens it.
         */
        public void method_670(String url) {
            System.out.println("Open in browser: " + url);
        }
    }
}
