/*
 * Value object pairing a component name with a time and a weight; equals and hashCode compare all
 * three fields and accept a null component.
 */
package com.fennora.faridlatrach;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{

    public final ComponentName component;
    public final long time;
    public final float weight;

    /**
     * unflattenFromString returns null for a string without a slash, so component may be null
     * here.
     */
    public ActivityTimeWeight(String flattenedName, long time, float weight)
    {
        this(ComponentName.unflattenFromString(flattenedName), time, weight);
    }

    public ActivityTimeWeight(ComponentName componentName, long time, float weight)
    {
        component = componentName;
        this.time = time;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        ActivityTimeWeight other = (ActivityTimeWeight)obj;
        if(component == null)
        {
            if(other.component != null)
                return false;
        } else
        if(!component.equals(other.component))
        {
            return false;
        }
        if(time != other.time)
            return false;
        // Comparing raw bits makes NaN equal to NaN and 0.0f unequal to -0.0f, in step with
        // hashCode.
        if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int i;
        if(component == null)
            i = 0;
        else
            i = component.hashCode();
        // Folds the high 32 bits of time into the low ones; e.g. a null component, time 0 and
        // weight 0.0f give (31*31+0)*31+0 = 29791.
        return (31 * (31 + i) + (int)(time ^ time >>> 32)) * 31 + Float.floatToIntBits(weight);
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        // BigDecimal prints the float's exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        return stringBuilder.append("[").append("; activity:").append(component).append("; time:").append(time).append("; weight:").append(new BigDecimal(weight)).append("]").toString();
    }
}
