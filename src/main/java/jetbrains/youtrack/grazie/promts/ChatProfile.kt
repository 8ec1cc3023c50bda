/*
 * Three chat model profiles, each with a profile name and two flags; only LLAMA concatenates
 * prompts, and only GPT keeps system prompts unseparated.
 */
package jetbrains.youtrack.grazie.promts

enum class ChatProfile(val profileName: String, val concatPrompts: Boolean, val separateSystemPrompts: Boolean = false) {
  LLAMA("grazie-chat-llama-v2-13b", concatPrompts = true, separateSystemPrompts = true),
  ZEPHYR("grazie-chat-zephyr-7b", concatPrompts = false, separateSystemPrompts = true),
  GPT("openai-chat-gpt", concatPrompts = false, separateSystemPrompts = false)
}
