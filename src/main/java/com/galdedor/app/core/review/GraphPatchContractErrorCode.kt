/*
 * Lists the codes for failures when a patch is decoded or checked against the contract;
 * GraphPatchContractException carries one of them as its code.
 */
package com.galdedor.app.core.review

/** Machine-readable codes for contract decoding and validation failures. */
enum class GraphPatchContractErrorCode {
    InputTooLarge,
    DecodeInvalid,
    SchemaVersionUnsupported,
    InvalidBaseRevision,
    InvalidSnapshotHash,
    EmptyPatch,
    TooManyOperations,
    DuplicateId,
    InvalidOperationShape,
    InvalidProposedFields,
    MissingSupportingEvidence,
    InvalidConfidence,
    EmptyRationale,
    InvalidGeneratorContractVersion,
    MissingDependency,
    DependencyCycle,
    StaleTargetRevision,
}
