// Stand-in for the platform's custom system parameter query: the set of parameter keys to read.
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class CustomParam {
    private Set<String> searchKeySet = new HashSet<>();

    public Set<String> getSearchKeySet() { return searchKeySet; }

    public void setSearchKeySet(Set<String> searchKeySet) { this.searchKeySet = searchKeySet == null ? new HashSet<>() : searchKeySet; }
}
