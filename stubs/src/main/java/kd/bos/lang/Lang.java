// Stand-in for the platform's language enum: constants named like "zh_CN"; from() accepts "zh_CN" or "zh-CN".
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    public static Lang from(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        String n = name.trim().replace('-', '_');
        for (Lang l : values()) {
            if (l.name().equalsIgnoreCase(n)) {
                return l;
            }
        }
        throw new IllegalArgumentException("unknown language: " + name);
    }
}
