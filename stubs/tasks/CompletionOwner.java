// Stand-in for Play services' internal task type that a blocking completion listener is made for
// (an obfuscated class of play-services-tasks, not part of its API). The listener does not keep it.
package tasks;

interface CompletionOwner {
}
