package ui.swipe

/** An adapter whose rows can be swiped away. */
interface SwipeAdapterContract

/** A row that a swipe dismisses: the swipe taps its dismiss button. */
interface SwipeItemContract
