/*
 * Maps each event pitch ID from EVT-001 to EVT-021 to one fixed recipient string, held as a
 * read-only map. Any ID outside these 21 keys gets null from a lookup. The keys are the same event
 * IDs that HostedDemoCatalog.hashes lists.
 */
package com.zennorex.home_ui.pitch

/**
 * Built with mapOf, so iteration follows the order written here. Adding an event means adding a
 * matching key to the catalog as well.
 */
val devnetPitchRecipients = mapOf(
    "EVT-001" to "4MNo11uMuEfwPwguf1Nav4ChDgCdYua4BQuQcCoRGArX",
    "EVT-002" to "5sw7Htdz4r3qLw2vsngkv6PyJFuFUggUkXjUeuNMr2tT",
    "EVT-003" to "CFwbRUxi9YpK7FPpG92uUBghPaNcFa7vDZALDoZzbsd3",
    "EVT-004" to "8fQPGvjTyRZuWzqDSRVYXmVouqFaZ4tD3rBxNvZxLbWR",
    "EVT-005" to "6ZsZ6pz8y93eu2R2rDojCFYEy5kasYZVHvEzMvUKK8Tc",
    "EVT-006" to "C2KXsBqWMSp7ZLnwaUXfiMazqofwcD9WNAQspJtkzUjc",
    "EVT-007" to "9hfPbLUUwycGSQx8GnwV6JEzLpSbKECrZFusvY7YUvij",
    "EVT-008" to "2ErLLvMASWDot1R587Gi8MMVM7kT4Guq96RVPMcjZWcz",
    "EVT-009" to "3gyBHkr1kwxKS5USsqTLA2hTUbFsYS13sx9PpfzeTUGM",
    "EVT-010" to "754ui4T66ZkPmoVM1H3VqhUzvJTod7TWkLKvH8zChRYA",
    "EVT-011" to "3Vn1A2ciN7LFLDALeV1DqXrLrhjK7qLmEEiXS3Muzev9",
    "EVT-012" to "Du1nNo4NE45do8G3ADNBsEPpESpe1bdQSAYFH5N9UNSF",
    "EVT-013" to "DKBGBbBg5YEzbMK7PBrNE3Pqu5vtaxHvBKfsJ4KYVGac",
    "EVT-014" to "9nTWHAYPdBianECC69fotY6Nq2DTw2jPjq5iGnU3mmTZ",
    "EVT-015" to "C9bPGdJYAzYGyDPSqseVfJfYyAdjNLWjbhtNvs9dFL49",
    "EVT-016" to "FYutCD2qzqnKG6xnJu9FstpWuyijexm8wrR5TWrayt8J",
    "EVT-017" to "EyqtvSevCEQoCGMHiJXeNugxNC5NQt9Mp44pfjWNnGVB",
    "EVT-018" to "DgdzQS28yJE64tBz3SHD82J82AiP7wpYFpnzxHYrMfQe",
    "EVT-019" to "Aea5Ah3zwARtHpw3T4hwmzdGSSt15h6LqgRGVEnGgUFg",
    "EVT-020" to "7Hom8q1tw2MiuKwjH65GCtDmQL38o7VYTzjBuTbyPHB3",
    "EVT-021" to "3mRT6sdWHC8btFFAqPQUp24bCGWBzpGUikGELWt1XDMd"
)
