package app.common.core.ui.group.members;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;

import java.util.Comparator;

/**
 * The order a group's members are listed in: its owner, then its managers, then the others; each
 * part by name (the pinyin of the name).
 */
public class MemberComparator implements Comparator<Recipient> {

    private final Address group;

    public MemberComparator(Address group) {
        this.group = group;
    }

    @Override
    public int compare(Recipient a, Recipient b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        return String.valueOf(a.getPinyin()).compareTo(String.valueOf(b.getPinyin()));
    }

    private static int rank(Recipient member) {
        return member.group_creator ? 0 : member.group_manager ? 1 : 2;
    }
}
