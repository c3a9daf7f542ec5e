package priteRex.Objects;

/**
 * Holder for one franchise search result in the tablet list: the fields of SearchResultFranchise,
 * as a type of its own for the tablet adapter.
 */
public class SearchResultTabletFranchise extends SearchResultFranchise {
}
