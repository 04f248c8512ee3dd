/*
 * Acts as a one-argument traversal callback whose behaviour depends on mode, with one boolean flag
 * shared across calls. Mode 0 skips subtrees of inactive scroll scopes; mode 1 clears the flag and
 * cancels on a detached scrollable node. Any other mode checks the flag first.
 */
package app.scroll

import app.host.ScrollHost
import app.node.TraversalControl
import app.node.TraversalScope
import app.ui.ScrollableContainerNode
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class ScrollableNodeFilter(
  val state: Ref.BooleanRef,
  val mode: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

  /**
   * Ignores host and scope and always selects mode 0.
   */
  constructor(host: ScrollHost, scope: ScrollScope, state: Ref.BooleanRef) : this(state, 0)

  override fun invoke(p1: Any?): Any? {
    when (mode) {
      0 -> {
        // A non-ScrollScope argument throws ClassCastException here.
        val scrollScope = p1 as ScrollScope
        if (!scrollScope.isActive) return TraversalControl.SkipSubtreeAndContinueTraversal

        state.element = state.element

        return TraversalControl.ContinueTraversal
      }
      1 -> {
        val scrollableNode = p1 as ScrollableContainerNode
        if (scrollableNode.detached) {
          state.element = false
          return TraversalControl.CancelTraversal
        }

        return TraversalControl.ContinueTraversal
      }
      else -> {
        val node = p1 as TraversalScope?
        if (!state.element) {
          // The node can never be a ScrollableContainerNode here, so the cast always fails.
          if (node == null) throw NullPointerException("null cannot be cast to non-null type androidx.compose.foundation.gestures.ScrollableContainerNode")
          throw ClassCastException()
        }

        state.element = true

        // Unlike the other branches, this one returns a Boolean rather than a TraversalControl.
        return false
      }
    }
  }
}
