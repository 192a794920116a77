/* The article page is built by KnowledgeContentView with its sections already in place, so this
   script has nothing to set up. */
