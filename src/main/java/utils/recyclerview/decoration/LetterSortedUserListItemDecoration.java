package utils.recyclerview.decoration;

public class LetterSortedUserListItemDecoration {
}
