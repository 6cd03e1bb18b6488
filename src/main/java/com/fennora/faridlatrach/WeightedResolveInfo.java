/*
 * Pairs a ResolveInfo with a mutable float weight for sorting. Ordering, equality and hashing all
 * use only the weight's bit pattern, so two entries with the same weight compare and hash as equal
 * whatever their ResolveInfo.
 */
package com.fennora.faridlatrach;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

 public final class WeightedResolveInfo implements Comparable {
     final ChooserDataModel owner;
     public final ResolveInfo resolveInfo;
     public float weight;

     public WeightedResolveInfo(ChooserDataModel outerClass, ResolveInfo resolveinfo) {
         owner = outerClass;
         resolveInfo = resolveinfo;
     }

     @Override
     public final int compareTo(Object obj) {
		 WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo) obj;
         // For non-negative floats, larger values have larger bit patterns, so subtracting this
         // entry's bits from the other's gives a positive result when the other weight is larger;
         // a sort therefore puts higher weights first.
         return (Float.floatToIntBits(weightedresolveinfo.weight) -
                 Float.floatToIntBits(weight));
     }

     @Override
     public final boolean equals(Object obj) {
         if (this == obj)
             return true;

         if (obj == null)
             return false;

         if (getClass() != obj.getClass())
             return false;

         // Comparing bit patterns instead of float values makes NaN equal to NaN and 0.0f unequal
         // to -0.0f.
         return (Float.floatToIntBits(weight) == Float.floatToIntBits(((WeightedResolveInfo) obj).weight));
     }

     @Override
     public final int hashCode() {
         // The hash depends only on the weight, which keeps it consistent with equals.
         return 31 + Float.floatToIntBits(weight);
     }

     @Override
     public final String toString() {
         StringBuilder stringbuilder = new StringBuilder();
         
         stringbuilder.append("[");
         stringbuilder.append("resolveInfo:").append( resolveInfo.toString() );
         // BigDecimal prints the float's exact binary value, for example 0.1f as
         // 0.100000001490116119384765625.
         stringbuilder.append("; weight:").append( new BigDecimal(weight) );
         stringbuilder.append("]");
         
         return stringbuilder.toString();
     }
 }
