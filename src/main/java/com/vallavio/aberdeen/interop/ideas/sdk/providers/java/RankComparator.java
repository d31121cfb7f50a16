/*
 * Orders baseObjects of one class by descending hit count from that class's MostUsedEntity. Equal
 * ranks fall back to IdeasKey.keyCompare with the arguments reversed.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers.java;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.net.model.baseObject;

import java.util.Comparator;

final class RankComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        baseObject bo1 = (baseObject) o1;
        baseObject bo2 = (baseObject) o2;
        if (bo1.baseObjectClass!=bo2.baseObjectClass) {
            throw new IllegalArgumentException("Passed baseObjects must be of the same class");
        }
        MostUsedEntity mue = MostUsedEntity.getClassInfo(bo1.baseObjectClass.getName());
        long rank1 = mue.rank(bo1.getUid());
        long rank2 = mue.rank(bo2.getUid());
        // A higher rank sorts first: ranks 5 and 2 give 2 - 5 = -3, so o1 comes before o2.
        long result = rank2-rank1;
        if (result==0) {
            result=IdeasKey.keyCompare(bo2.getUid(), bo1.getUid());
        }
        return (int)(result);
    }

}
