package app.shared.core.ui.group;

import android.content.Context;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.events.GroupDetailChangeEvent;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.event.EventBusUtils;

import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.internal.push.GroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/** The group member changes in progress (adding, removing, setting managers). */
public class GroupManager {

    private static final GroupManager INSTANCE = new GroupManager();
    private volatile boolean updating;
    /** The group whose managers are being set. */
    private volatile String groupId;
    /** The members picked to become managers. */
    private final List<GroupMember> selectedMembers = new ArrayList<>();
    /** For each row of the last member list: the index of its letter section. */
    private final List<Integer> sections = new ArrayList<>();

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    /** A change of the group's members is being sent. */
    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean hasPendingOperation() {
        return updating;
    }

    /**
     * The group's managers as the server has them now; the app's copy of the group's managers
     * follows.
     *
     * @param notify tell the group's screens that its roles changed
     */
    public Flowable<List<GroupMember>> loadMembers(Address group, String groupId, boolean notify) {
        this.groupId = groupId;
        return Flowable.fromCallable(() -> managers(notify)).subscribeOn(Schedulers.io());
    }

    /**
     * All of the group's members, sorted by letter and name, with the letters their sections
     * start with.
     */
    public Flowable<Pair<List<String>, List<GroupMember>>> loadMembers(String groupId) {
        this.groupId = groupId;
        return Flowable.fromCallable(() -> {
            List<GroupMember> members = members();
            Collections.sort(members, (a, b) -> {
                int letter = a.getLetter().equals("#") == b.getLetter().equals("#")
                        ? a.getLetter().compareTo(b.getLetter()) : (a.getLetter().equals("#") ? 1 : -1);
                return letter != 0 ? letter : a.getPinyin().compareToIgnoreCase(b.getPinyin());
            });
            List<String> letters = new ArrayList<>();
            synchronized (sections) {
                sections.clear();
                for (int i = 0; i < members.size(); i++) {
                    GroupMember member = members.get(i);
                    member.list_section_start = i == 0 || !members.get(i - 1).getLetter().equals(member.getLetter());
                    member.list_section_end = i == members.size() - 1 || !members.get(i + 1).getLetter().equals(member.getLetter());
                    if (member.list_section_start) letters.add(member.getLetter());
                    sections.add(letters.size() - 1);
                }
            }
            return new Pair<>(letters, members);
        }).subscribeOn(Schedulers.io());
    }

    /** For each row of the last member list: the index of its letter section. */
    public List<Integer> getSections() {
        synchronized (sections) {
            return new ArrayList<>(sections);
        }
    }

    /** The members picked to become managers. */
    public void setManagers(ArrayList<GroupMember> managers) {
        synchronized (selectedMembers) {
            selectedMembers.clear();
            selectedMembers.addAll(managers);
        }
    }

    public List<GroupMember> getSelectedMembers() {
        synchronized (selectedMembers) {
            return new ArrayList<>(selectedMembers);
        }
    }

    /** The members were made managers on the server: the managers as they are now. */
    public Flowable<List<GroupMember>> addMembers(List<GroupMember> added) {
        return Flowable.fromCallable(() -> managers(true)).subscribeOn(Schedulers.io());
    }

    /** The member stopped being a manager on the server: the managers as they are now. */
    public Flowable<List<GroupMember>> removeMember(GroupMember removed) {
        return Flowable.fromCallable(() -> managers(true)).subscribeOn(Schedulers.io());
    }

    /** Forgets the picks and the last member list. */
    public void clear() {
        synchronized (selectedMembers) {
            selectedMembers.clear();
        }
        synchronized (sections) {
            sections.clear();
        }
    }

    private List<GroupMember> members() throws java.io.IOException {
        Context context = ApplicationContext.getInstance();
        List<GroupMember> members = AccountManagerFactory.get(context).getGroupMember(groupId);
        for (GroupMember member : members) {
            member.local_groupNickName = DatabaseFactory.getGroupMemberDatabase(context).getMemberNickname(member.getNumber(), groupId);
        }
        return members;
    }

    private List<GroupMember> managers(boolean notify) throws java.io.IOException {
        List<GroupMember> managers = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        for (GroupMember member : members()) {
            if (member.getRole() == 3) {
                managers.add(member);
                numbers.add(member.getNumber());
            }
        }
        DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).setManagers(groupId, numbers);
        if (notify) EventBusUtils.post(new GroupDetailChangeEvent(2));
        return managers;
    }
}
