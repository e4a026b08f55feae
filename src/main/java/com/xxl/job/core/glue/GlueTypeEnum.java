/*
 * Lists the ways a job's code can be supplied, each with a display label and a flag saying whether
 * it is a script type. match maps a stored type name back to its constant.
 */
package com.xxl.job.core.glue;

/**
 * How a job's code is given: a bean handler, or a script kept with the job.
 */
public enum GlueTypeEnum {

    BEAN("BEAN", false),
    GLUE_GROOVY("GLUE(Java)", false),
    GLUE_SHELL("GLUE(Shell)", true),
    GLUE_PYTHON("GLUE(Python)", true),
    GLUE_PHP("GLUE(PHP)", true),
    GLUE_NODEJS("GLUE(Nodejs)", true),
    GLUE_POWERSHELL("GLUE(PowerShell)", true);

    private final String desc;
    private final boolean isScript;

    GlueTypeEnum(String desc, boolean isScript) {
        this.desc = desc;
        this.isScript = isScript;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isScript() {
        return isScript;
    }

    /**
     * Matches the constant name, for example "GLUE_SHELL", not the label; an unknown or null name
     * gives null.
     */
    public static GlueTypeEnum match(String name) {
        for (GlueTypeEnum item : GlueTypeEnum.values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
